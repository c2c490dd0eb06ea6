/*
 * Turns touches on this view into camera gestures: a pinch becomes a zoom value, a confirmed
 * single tap reports its position, and a double tap asks to switch facing. Each touch event goes
 * from onTouchEvent to both inner detectors. The detectors report through lambdas that the view
 * connects to its optional cameraGestureCallback. The callback is looked up each time a gesture
 * fires, so it can be set or replaced at any time; while it is null, gestures are consumed but
 * reported to no one.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import com.fenriro.sdk.cameraui.data.CameraZoomHandler

class CameraGesturesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The detector lambdas read this property when a gesture fires, so assigning it later takes
     * effect without rebuilding the detectors.
     */
    var cameraGestureCallback: CameraGestureCallback? = null

    /**
     * When false, taps and double taps are not detected at all, while pinch zoom keeps working.
     */
    var isExposureGestureEnabled: Boolean = true

    private val mScaleGesture: PinchScaleGestureDetector = PinchScaleGestureDetector(context).apply {
        onZoomChangedCallback = { zoom -> cameraGestureCallback?.onZoomChangedCallback(zoom) }
    }

    private val mCommonGesture: CommonGestureDetector = CommonGestureDetector(context).apply {
        onSingleTapConfirmed = { event, x, y -> cameraGestureCallback?.onSingleTapConfirmed(event, x, y) }
        onSwitchFacing = { cameraGestureCallback?.onSwitchFacing() }
    }

    interface CameraGestureCallback {

        fun onZoomChangedCallback(zoom: Int)

        fun onSingleTapConfirmed(event: MotionEvent, xPosition: Float, yPosition: Float)

        fun onSwitchFacing()
    }

    /**
     * Every non-null event returns true so the view keeps receiving the move and up events of the
     * gesture; otherwise the detectors would see only the down event.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (isExposureGestureEnabled) mCommonGesture.onTouchEvent(it)
            mScaleGesture.onTouchEvent(it)
            return true
        }
        return super.onTouchEvent(event)
    }

    class CommonGestureDetector(context: Context) {

        private val mGestureDetector: GestureDetector

        var onSingleTapConfirmed: (MotionEvent, Float, Float) -> Unit = { _, _, _ -> }
        var onSwitchFacing: () -> Unit = {}

        init {
            mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

                // onSingleTapConfirmed fires only once the double-tap timeout passes without a
                // second tap, so a double tap switches facing without also reporting a tap.
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    onSwitchFacing()
                    return true
                }

                override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                    onSingleTapConfirmed(event, event.x, event.y)
                    return true
                }
            })
        }

        fun onTouchEvent(event: MotionEvent) {
            mGestureDetector.onTouchEvent(event)
        }
    }

    class PinchScaleGestureDetector(context: Context) {

        private val mScaleDetector: ScaleGestureDetector

        var onZoomChangedCallback: (Int) -> Unit = {}

        init {
            mScaleDetector = ScaleGestureDetector(
                context,
                object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        // Change in finger span since the last handled scale event, in pixels:
                        // positive when spreading and negative when pinching, e.g. 300 to 320
                        // gives 20.
                        val spanDelta = detector.currentSpan - detector.previousSpan

                        CameraZoomHandler.calculateZoom(spanDelta, onChanged = { zoom ->
                            onZoomChangedCallback(zoom)
                        })

                        // Returning true makes the detector accept this event, so the next delta
                        // is measured from this span rather than from the gesture start.
                        return true
                    }
                })
        }

        fun onTouchEvent(event: MotionEvent) {
            mScaleDetector.onTouchEvent(event)
        }
    }
}

/**
 * Equivalent to assigning isExposureGestureEnabled; the next touch event uses the new value.
 */
fun CameraGesturesView.setExposureGestureEnabled(enabled: Boolean) { isExposureGestureEnabled = enabled }

fun CameraGesturesView.setCameraGestureCallback(callback: CameraGesturesView.CameraGestureCallback?) { cameraGestureCallback = callback }
