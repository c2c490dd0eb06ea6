/*
 * Implements every GestureDetector callback as a no-op whose Boolean result is false, so a
 * subclass overrides only the gestures it handles.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * A gesture listener that handles nothing, for listeners that override only some gestures.
 */
open class OnGestureListenerWrapper : GestureDetector.OnGestureListener {
    /**
     * False here makes GestureDetector.onTouchEvent report the down as unhandled.
     */
    override fun onDown(e: MotionEvent): Boolean = false

    override fun onShowPress(e: MotionEvent) {}

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean = false

    override fun onLongPress(e: MotionEvent) {}

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean = false
}
