/*
 * Reports how far one active pointer has moved from where it went down, once that offset passes
 * MOVE_THRESHOLD on either axis, together with the pointer's screen position. Only activePointerId
 * is followed. When that pointer lifts while others remain, the lowest-index remaining pointer
 * takes over and the start point moves to its current position. The inherited isInProgress latches
 * after the threshold is passed and is cleared by reset on ACTION_UP or ACTION_CANCEL.
 */
package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent
import kotlin.math.abs

class MoveGestureDetector(private val callback: ActionCallback) : AbstractGestureDetector() {

    private var initialX = 0f
    private var initialY = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    interface ActionCallback {
        fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float)
    }

    private fun onFirstPointerDown(event: MotionEvent) {
        initialX = event.x
        initialY = event.y
        // MotionEvent.ACTION_DOWN is 0, so this reads the id of pointer index 0.
        activePointerId = event.getPointerId(MotionEvent.ACTION_DOWN)
    }

    private fun onPointerMove(event: MotionEvent) {
        val activePointerIndex = event.findPointerIndex(activePointerId)
        if (activePointerIndex != MotionEvent.INVALID_POINTER_ID) {
            val offsetX = event.getX(activePointerIndex) - initialX
            val offsetY = event.getY(activePointerIndex) - initialY

            // Once isInProgress is set, the threshold no longer applies; starting at (100,100), a
            // move to (103,108) passes on y and reports (3, 8).
            if (isInProgress || abs(offsetX) > MOVE_THRESHOLD || abs(offsetY) > MOVE_THRESHOLD) {
                isInProgress = true

                // rawX - x is the shift from view to screen coordinates for pointer 0; with the
                // view at screen x 200 and pointer 0 at 50, an active pointer at 80 reports 280.
                callback.onMove(
                    offsetX,
                    offsetY,
                    event.rawX - event.x + event.getX(activePointerIndex),
                    event.rawY - event.y + event.getY(activePointerIndex),
                )
            }
        }
    }

    private fun onPointerUp(event: MotionEvent) {
        if (event.getPointerId(event.actionIndex) != activePointerId) return
        // find another index in case if the pointer is down right now
        val newPointerIndex =
            findNewActivePointerIndex(event, MotionEvent.INVALID_POINTER_ID, event.actionIndex)
        if (newPointerIndex >= 0) {
            initialX = event.getX(newPointerIndex)
            initialY = event.getY(newPointerIndex)
            activePointerId = event.getPointerId(newPointerIndex)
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
            MotionEvent.ACTION_POINTER_UP -> {
                onPointerUp(event)
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP,
            -> {
                reset()
            }
        }
    }

    override fun reset() {
        super.reset()
        activePointerId = MotionEvent.INVALID_POINTER_ID
        initialX = 0f
        initialY = 0f
    }
}
