/*
 * Drives a themed RecordButtonView through camera video and photo states and reports the ends of
 * its animations through three callbacks. provideView builds the view once and caches it, and
 * until then every state change is ignored. The callbacks start as no-ops, and each setter
 * replaces the previous one, so only the latest callback for each event is called.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context

import androidx.appcompat.view.ContextThemeWrapper

import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import com.fenriro.sdk.ve.flow.widget.RecordButtonView

class RecordButtonAnimationProvider : CameraRecordingAnimationProvider {

    private var animationView: RecordButtonView? = null

    /**
     * Styled through the theme attribute recordButtonStyle.
     */
    private fun buildView(context: Context) = RecordButtonView(
        ContextThemeWrapper(
            context,
            context.getResIdFromThemeAttribute(com.fenriro.sdk.core.ui.R.attr.recordButtonStyle)
        )
    )
        .apply {
            animationView = this
        }

    /**
     * Callback invoked when capture or countdown ended
     */
    private var onEndTakenPictureAnimationCallback: () -> Unit = {}

    /**
     * Callback invoked when recording is started
     */
    private var onStartRecordingAnimationCallback: () -> Unit = {}

    /**
     * Callback invoked when recording is ended
     */
    private var onEndRecordingAnimationCallback: (isDurationLimitReached: Boolean) -> Unit =
        { _ -> }

    override fun setOnEndRecordingAnimationCallback(callback: (isDurationLimitReached: Boolean) -> Unit) {
        onEndRecordingAnimationCallback = callback
    }

    override fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit) {
        onEndTakenPictureAnimationCallback = callback
    }

    override fun setOnStartRecordingAnimationCallback(callback: () -> Unit) {
        onStartRecordingAnimationCallback = callback
    }

    override fun provideView(context: Context): RecordButtonView {
        return animationView ?: buildView(context)
    }

    /**
     * Pause and resume leave the button unchanged.
     */
    override fun animatePauseRecording() {  }

    override fun animateResumeRecording() {  }

    override fun setRecordingVideoState(state: CameraRecordingAnimationProvider.VideoState) {
        when (state) {
            is CameraRecordingAnimationProvider.VideoState.Idle -> {
                // Idle video passes true to setInnerViewState, while idle photo passes false.
                animationView?.setInnerViewState(true)
            }
            is CameraRecordingAnimationProvider.VideoState.StartRecord -> {
                // Animates only while recording time is left; at 0 ms or less nothing animates and
                // the start callback is not called.
                if (state.availableDurationMs > 0) {
                    animationView?.animateStartVideoRecord {
                        onStartRecordingAnimationCallback.invoke()
                    }
                }
            }
            is CameraRecordingAnimationProvider.VideoState.StopRecord -> {
                // The view's flag for a reached duration limit goes straight to the end-recording
                // callback.
                animationView?.animateStopVideoRecord { isDurationLimitReached ->
                    onEndRecordingAnimationCallback.invoke(isDurationLimitReached)
                }
            }
        }
    }

    override fun setRecordingPhotoState(state: CameraRecordingAnimationProvider.PhotoState) {
        when (state) {
            // An immediate capture reports its end through the picture callback.
            CameraRecordingAnimationProvider.PhotoState.Capture -> {
                animationView?.animateTakePhoto {
                    onEndTakenPictureAnimationCallback.invoke()
                }
            }
            CameraRecordingAnimationProvider.PhotoState.Countdown -> {
                // Starting a countdown animates without any callback.
                animationView?.animateStartPhotoCapturing()
            }
            CameraRecordingAnimationProvider.PhotoState.CountdownCapture -> {
                // A capture at the end of a countdown reports through the same picture callback as
                // an immediate capture.
                animationView?.animateStopPhotoCapturing {
                    onEndTakenPictureAnimationCallback.invoke()
                }
            }
            CameraRecordingAnimationProvider.PhotoState.StopCountdown -> {
                // A stopped countdown ends the same animation but calls no callback.
                animationView?.animateStopPhotoCapturing()
            }
            CameraRecordingAnimationProvider.PhotoState.Idle -> {
                animationView?.setInnerViewState(false)
            }
        }
    }
}
