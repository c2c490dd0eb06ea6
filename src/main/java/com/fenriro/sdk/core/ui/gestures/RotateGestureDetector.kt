/*
 * Measures how far the line between two tracked pointers has turned, in degrees, and reports it
 * through onRotate. The base class chooses the pointer pair, and this class calls
 * super.onTouchEvent for ACTION_DOWN, ACTION_UP and each new finger so those ids update first.
 * previousVector holds the baseline taken whenever the pair changes, and currentVector is
 * refreshed on each move. The reported angle is therefore the total since the last baseline, not a
 * per-event step. Swapping one pointer of the pair ends the session with onEnd and opens a new one
 * with onStart.
 */
package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

class RotateGestureDetector(private val callback: ActionCallback) : AbstractGestureDetector() {
    /**
     * Holds the last reported angle, so a repeated reading is not reported again.
     */
    private var previousRotation = 0f
    private var currentVector = Vector()
    private var previousVector = Vector()

    interface ActionCallback {
        fun onStart() {}
        fun onEnd() {}
        fun onRotate(delta: Float) {}
    }

    private fun onFirstPointerDown(event: MotionEvent) {
        // Here the base sees ACTION_POINTER_DOWN with isInProgress false, so it assigns the second
        // pointer and sets isInProgress before the baseline is read.
        super.onTouchEvent(event)

        setVector(event, true)

        callback.onStart()
    }

    private fun onGestureComplete() {
        callback.onEnd()

        reset()
    }

    private fun onPointerMove(event: MotionEvent) {
        setVector(event, false)
        // getAngle normalizes both vectors in place, so their lengths are lost after this call.
        val rotation = Vector.getAngle(previousVector, currentVector)

        if (rotation != previousRotation) {
            previousRotation = rotation

            callback.onRotate(rotation)
        }
    }

    private fun onSecondPointerDown(event: MotionEvent) {
        callback.onEnd()
        // The base keeps the newer pointer of the pair, takes the new finger as the second, and
        // calls the overridden reset, which clears the vectors and previousRotation.
        super.onTouchEvent(event)

        setVector(event, true)

        callback.onStart()
    }

    private fun onSecondPointerUp(event: MotionEvent) {
        var reset = false
        val pointersCount = event.pointerCount
        val actionIndex = event.actionIndex
        val upPointerId = event.getPointerId(actionIndex)

        if (pointersCount > 2) {
            // With three or more pointers, the lifted one is replaced so the rotation continues;
            // any lifted pointer whose id is not activePointerIdFirst is treated as the second.
            val isPreviousPointer = upPointerId == activePointerIdFirst
            val otherPointerId =
                if (isPreviousPointer) activePointerIdSecond else activePointerIdFirst
            val newPointerIndex = findNewActivePointerIndex(event, otherPointerId, actionIndex)
            if (newPointerIndex >= 0) {
                callback.onEnd()

                if (isPreviousPointer) {
                    activePointerIdFirst = event.getPointerId(newPointerIndex)
                } else {
                    activePointerIdSecond = event.getPointerId(newPointerIndex)
                }

                // Marks the newly assigned pointer as the newer one, so the next
                // ACTION_POINTER_DOWN keeps it.
                isFirstPointerActiveRecently = isPreviousPointer
                callback.onStart()
                isInProgress = true
            } else {
                reset = true
            }
            setVector(event, true)
        } else {
            reset = true
        }

        if (reset) {
            setVector(event, true)

            val otherPointerId: Int = if (upPointerId == activePointerIdFirst) {
                activePointerIdSecond
            } else {
                activePointerIdFirst
            }
            callback.onEnd()
            reset()
            // The remaining finger becomes the first pointer with isInProgress false, so the next
            // ACTION_POINTER_DOWN starts a new pair through onFirstPointerDown.
            activePointerIdFirst = otherPointerId
            isFirstPointerActiveRecently = true
        }
    }

    private fun setVector(
        event: MotionEvent,
        isBaseline: Boolean,
    ) {
        val indexFirstPointer = event.findPointerIndex(activePointerIdFirst)
        val indexSecondPointer = event.findPointerIndex(activePointerIdSecond)
        val firstX = event.getX(indexFirstPointer)
        val firstY = event.getY(indexFirstPointer)
        val secondX = event.getX(indexSecondPointer)
        val secondY = event.getY(indexSecondPointer)

        when (isBaseline) {
            true -> {
                previousVector.set(secondX - firstX, secondY - firstY)
            }
            else -> {
                currentVector.set(secondX - firstX, secondY - firstY)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                when (isInProgress) {
                    true -> onSecondPointerDown(event)
                    else -> onFirstPointerDown(event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                when (isInProgress) {
                    true -> onPointerMove(event)
                    false -> {}
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                when (isInProgress) {
                    true -> onSecondPointerUp(event)
                    false -> {}
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                when (isInProgress) {
                    true -> onGestureComplete()
                    false -> {}
                }
            }
            else -> super.onTouchEvent(event)
        }
    }

    override fun reset() {
        super.reset()

        previousRotation = 0f
        previousVector.set(0f, 0f)
        currentVector.set(0f, 0f)
    }

    class Vector(private var x: Float = 0f, private var y: Float = 0f) {
        companion object {
            /**
             * Show result in degree
             */
            fun getAngle(first: Vector, second: Vector): Float {
                first.normalize()
                second.normalize()

                val angle1 = atan2(first.y, first.x)
                val angle2 = atan2(second.y, second.x)

                var diff = angle2 - angle1
                // Wraps the difference into the range -π to π: going from 170° to -170° gives
                // -340°, which becomes 20°.
                if (diff > PI) diff -= (2 * PI).toFloat()
                if (diff < -PI) diff += (2 * PI).toFloat()

                return (diff * (180 / PI)).toFloat()
            }
        }

        /**
         * A zero-length vector, such as two pointers at the same spot, divides 0 by 0 and gives
         * NaN components.
         */
        fun normalize() {
            val magnitude = sqrt(x * x + y * y)

            x /= magnitude
            y /= magnitude
        }

        fun set(x: Float, y: Float) {
            this.x = x
            this.y = y
        }
    }
}
