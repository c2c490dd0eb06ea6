/*
 * Reports a click on ACTION_UP when pointer index 0 never moved more than MOVE_THRESHOLD on either
 * axis from its ACTION_DOWN position and no second pointer appeared. It overrides onTouchEvent
 * without calling super, so the inherited pointer ids and isInProgress are left untouched.
 */
package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent
import kotlin.math.abs

class ClickGestureDetector(private val callback: ActionCallback) : AbstractGestureDetector() {

    private var initialX = 0f
    private var initialY = 0f
    private var isPositionChanged = false

    interface ActionCallback {
        fun onClick()
    }

    private fun onFirstPointerDown(event: MotionEvent) {
        isPositionChanged = false
        initialX = event.x
        initialY = event.y
    }

    private fun onPointerMove(event: MotionEvent) {
        val offsetX = event.x - initialX
        val offsetY = event.y - initialY

        // event.x is pointer index 0; a second pointer counts as movement. Once set, the flag stays
        // true until the next ACTION_DOWN.
        if (event.pointerCount > 1 || abs(offsetX) > MOVE_THRESHOLD || abs(offsetY) > MOVE_THRESHOLD) {
            isPositionChanged = true
        }
    }

    /**
     * Down at (100,100) and up after moving to (104,103) clicks, because 4 and 3 are under the
     * threshold; a move to (106,100) does not.
     */
    private fun onPointerUp() {
        if (!isPositionChanged) {
            callback.onClick()
        }
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onFirstPointerDown(event)
            }
            MotionEvent.ACTION_MOVE -> {
                onPointerMove(event)
            }
            MotionEvent.ACTION_UP -> {
                onPointerUp()
            }
        }
    }
}
