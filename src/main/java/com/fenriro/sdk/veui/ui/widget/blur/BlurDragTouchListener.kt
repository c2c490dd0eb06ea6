/*
 * Turns a drag on a view into location callbacks repeated every 30 ms while the gesture lasts.
 * onTouch keeps a copy of the latest event in previousEvent and reports onStart on down and onEnd
 * on up or cancel. Each move cancels pending work and posts a RepetitiveLocationUpdate, which
 * reads previousEvent and reposts itself after LOCATION_UPDATE_DELAY_MS. A finger that stops after
 * moving therefore keeps getting onLocation with its last position until it lifts. The Handler is
 * bound to the looper of the thread that builds the listener.
 */
package com.fenriro.sdk.veui.ui.widget.blur

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View

class BlurDragTouchListener(private val actionCallback: ActionCallback) : View.OnTouchListener {
    interface ActionCallback {
        fun onLocation(x: Float, y: Float, fingerX: Float, fingerY: Float)
        fun onStart()
        fun onEnd()
    }

    var isInProgress = false
        private set

    private var previousEvent: MotionEvent? = null

    private val handler = Handler()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // A copy is kept because the framework may reuse the passed event after onTouch returns;
        // the earlier copy is recycled first.
        previousEvent?.recycle()
        previousEvent = MotionEvent.obtain(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isInProgress = true
                actionCallback.onStart()
            }

            MotionEvent.ACTION_MOVE -> {
                // Clearing every pending message keeps at most one update chain alive.
                handler.removeCallbacksAndMessages(null)
                handler.post(RepetitiveLocationUpdate())
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isInProgress = false
                actionCallback.onEnd()
            }
            else -> {
                //Do nothing
            }
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true
    }

    inner class RepetitiveLocationUpdate : Runnable {
        override fun run() {
            val event = previousEvent ?: return
            // Ends the chain after up or cancel; previousEvent then holds the up event, so the
            // move check below ends it as well.
            if (!isInProgress) return
            if (event.actionMasked != MotionEvent.ACTION_MOVE) return

            actionCallback.onLocation(event.x, event.y, event.rawX, event.rawY)

            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(RepetitiveLocationUpdate(), LOCATION_UPDATE_DELAY_MS)
        }
    }

    companion object {
        /**
         * Roughly 33 updates per second while the finger is down.
         */
        private const val LOCATION_UPDATE_DELAY_MS = 30L
    }
}
