/*
 * Sends each MotionEvent to the rotate, scale, click and move detectors, in that order and only to
 * those enabled in ActionConfig, and forwards their callbacks to one ActionCallback. It wraps the
 * whole interaction in onStart and onEnd. onStart fires once some detector reports isInProgress
 * and a scale, move or rotate callback has set isChanged. onEnd fires only after onStart, once all
 * four detectors are idle. Because isChanged is set during the detector calls, onStart arrives
 * after the first change callback of the same event.
 */
package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent

class MultiTouchGestureDetector @Suppress("unused") constructor(
    private val callback: ActionCallback,
    private val config: ActionConfig = ActionConfig()
) {

    private var isAnyGestureInProgress = false
    private var isChanged = false

    /**
     * Every detector is enabled by default.
     */
    data class ActionConfig(
        val scaleEnabled: Boolean = true,
        val moveEnabled: Boolean = true,
        val rotationEnabled: Boolean = true,
        val clickEnabled: Boolean = true
    )

    @Suppress("unused")
    interface ActionCallback {
        /**
         * The empty default bodies let callers implement only the events they need.
         */
        fun onStart() {}
        fun onEnd() {}

        fun onScaleStart() {}
        fun onScale(scale: Float) {}
        fun onScaleEnd() {}

        fun onRotateStart() {}
        fun onRotate(rotation: Float) {}
        fun onRotateEnd() {}

        fun onClick() {}

        fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float) {}
    }

    private val scaleDetector =
        ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {

            override fun onStart() {
                callback.onScaleStart()
            }

            override fun onScale(scale: Float) {
                isChanged = true
                callback.onScale(scale)
            }

            override fun onEnd() {
                callback.onScaleEnd()
            }
        })

    private val moveDetector = MoveGestureDetector(object : MoveGestureDetector.ActionCallback {
        override fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float) {
            isChanged = true
            callback.onMove(moveX, moveY, fingerX, fingerY)
        }
    })

    private val rotateDetector =
        RotateGestureDetector(object : RotateGestureDetector.ActionCallback {

            override fun onStart() {
                callback.onRotateStart()
            }

            override fun onRotate(delta: Float) {
                isChanged = true
                callback.onRotate(delta)
            }

            override fun onEnd() {
                callback.onRotateEnd()
            }
        })

    private val clickDetector = ClickGestureDetector(object : ClickGestureDetector.ActionCallback {
        override fun onClick() {
            callback.onClick()
        }
    })

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (config.rotationEnabled) {
            rotateDetector.onTouchEvent(event)
        }

        if (config.scaleEnabled) {
            scaleDetector.onTouchEvent(event)
        }

        if (config.clickEnabled) {
            clickDetector.onTouchEvent(event)
        }

        if (config.moveEnabled) {
            moveDetector.onTouchEvent(event)
        }

        // All four flags are checked whatever the config says.
        if (!rotateDetector.isInProgress && !scaleDetector.isInProgress && !clickDetector.isInProgress && !moveDetector.isInProgress) {
            if (isAnyGestureInProgress) {
                isChanged = false
                isAnyGestureInProgress = false
                callback.onEnd()
            }
        } else {
            if (!isAnyGestureInProgress && isChanged) {
                isAnyGestureInProgress = true
                callback.onStart()
            }
        }

        // Returns true for every event, whatever the config.
        return true
    }
}
