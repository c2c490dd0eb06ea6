/*
 * Turns raw touch events into pinch callbacks. The base class keeps the two tracked pointer ids
 * and the in-progress flag; this class measures the distance between those pointers. A second
 * finger landing starts a gesture and fixes the reference distance, and each move reports distance
 * over that reference. The gesture ends through end(), which also resets the state, when a tracked
 * finger lifts, on cancel, or when the last finger goes up.
 */
package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent
import kotlin.math.hypot

/**
 * Two-finger pinch: reports the distance between the fingers divided by their distance when the
 * second finger landed, so values are cumulative for one gesture (1.5 = 50% wider).
 */
class ScaleGestureDetector(private val callback: ActionCallback) : AbstractGestureDetector() {

    interface ActionCallback {
        fun onStart() {}
        fun onScale(scale: Float) {}
        fun onEnd() {}
    }

    private var initialDistance = 0f
    private var previousScale = 1f

    /**
     * Returns null when either tracked pointer is missing from this event, since findPointerIndex
     * then gives -1.
     */
    private fun distance(event: MotionEvent): Float? {
        val first = event.findPointerIndex(activePointerIdFirst)
        val second = event.findPointerIndex(activePointerIdSecond)
        if (first < 0 || second < 0) return null
        return hypot(event.getX(second) - event.getX(first), event.getY(second) - event.getY(first))
    }

    private fun end() {
        if (isInProgress) callback.onEnd()
        reset()
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A further finger landing during a pinch closes the current one first, so each
                // onStart is paired with one onEnd.
                if (isInProgress) callback.onEnd()
                super.onTouchEvent(event)
                // If a pointer is missing, the reference stays 0 and moves report nothing. For
                // example, 200 px apart at the start and 300 px now gives a scale of 1.5.
                initialDistance = distance(event) ?: 0f
                previousScale = 1f
                if (isInProgress) callback.onStart()
            }
            MotionEvent.ACTION_MOVE -> {
                val distance = distance(event)
                if (isInProgress && distance != null && initialDistance > 0f) {
                    val scale = distance / initialDistance
                    if (scale != previousScale) {
                        previousScale = scale
                        callback.onScale(scale)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val upId = event.getPointerId(event.actionIndex)
                if (upId == activePointerIdFirst || upId == activePointerIdSecond) {
                    val remainingId = if (upId == activePointerIdFirst) activePointerIdSecond else activePointerIdFirst
                    end()
                    // Assigned after end(), whose reset() runs first, so the finger still down
                    // becomes the first pointer of the next pinch.
                    activePointerIdFirst = remainingId
                    isFirstPointerActiveRecently = true
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> end()
            else -> super.onTouchEvent(event)
        }
    }

    override fun reset() {
        super.reset()
        initialDistance = 0f
        previousScale = 1f
    }
}
