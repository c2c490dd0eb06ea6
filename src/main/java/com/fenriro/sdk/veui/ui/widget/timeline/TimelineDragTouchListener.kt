/*
 * Tracks a single drag begun by startDrag and reports it through ActionCallback: onStart when the
 * drag begins, onLocation while the finger moves, and onEnd on release or cancel. Touches on any
 * other view are ignored. Each move restarts a 30 ms repeating poll that keeps reporting the last
 * move event, so location updates continue even while the finger rests.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.os.Handler
import android.view.MotionEvent
import android.view.View

internal class TimelineDragTouchListener(
    private val actionCallback: ActionCallback
) : View.OnTouchListener {

    private val handler = Handler()
    private var previousEvent: MotionEvent? = null
    var currentViewInDrag: View? = null
        private set

    val isDragInProgress
        get() = currentViewInDrag != null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (view !== currentViewInDrag) return false
        previousEvent?.recycle()
        // A copy is kept because the framework may reuse the passed event; the previous copy is
        // recycled first.
        previousEvent = MotionEvent.obtain(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (isDragInProgress) {
                    actionCallback.onEnd(view, event.rawY)
                }
                currentViewInDrag = null
            }
            MotionEvent.ACTION_MOVE -> {
                // Clearing first keeps at most one pending update.
                handler.removeCallbacksAndMessages(null)
                handler.post(RepetitiveLocationUpdate())
            }
            else -> return isDragInProgress
        }

        return true
    }

    fun startDrag(view: View) {
        currentViewInDrag = view
        actionCallback.onStart(view)
    }

    inner class RepetitiveLocationUpdate : Runnable {
        override fun run() {
            val event = previousEvent ?: return
            val view = currentViewInDrag ?: return
            // Stops the poll once the last stored event is an up or a cancel.
            if (event.actionMasked != MotionEvent.ACTION_MOVE) return

            actionCallback.onLocation(view, event.x, event.y, event.rawX, event.rawY)

            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(RepetitiveLocationUpdate(), LOCATION_UPDATE_DELAY_MS)
        }
    }

    interface ActionCallback {
        fun onStart(view: View)
        fun onEnd(view: View, fingerY: Float)
        fun onLocation(view: View, x: Float, y: Float, fingerX: Float, fingerY: Float)
    }

    companion object {
        private const val LOCATION_UPDATE_DELAY_MS = 30L
    }
}
