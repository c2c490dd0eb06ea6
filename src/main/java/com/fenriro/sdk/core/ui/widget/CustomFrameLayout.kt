/*
 * FrameLayout that passes each touch it receives to one optional callback.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class CustomFrameLayout @JvmOverloads constructor(
    context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

	/**
	 * Null until setMotionEventListener is called; a later call replaces the earlier callback.
	 */
	private var motionEventListener: ((MotionEvent) -> Unit)? = null

	// Forwards every touch to the listener and always consumes it
	override fun onTouchEvent(event: MotionEvent): Boolean {
		motionEventListener?.invoke(event)
		// Returning true for the down event keeps the rest of the gesture coming to this view.
		return true
	}

	fun setMotionEventListener(listener: (MotionEvent) -> Unit) {
		motionEventListener = listener
	}
}
