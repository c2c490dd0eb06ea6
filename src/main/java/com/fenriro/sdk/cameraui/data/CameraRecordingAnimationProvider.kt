package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider

/**
 * Provider to know when video recording/photo taken
 */
interface CameraRecordingAnimationProvider : ViewProvider {
    /**
     * The camera screen pushes these states in, and the implementation drives its animations from
     * them.
     */
    fun setRecordingPhotoState(state: PhotoState)
    fun setRecordingVideoState(state: VideoState)
    /**
     * The callback is told whether the recording flow resumes once the end animation finishes.
     */
    fun setOnEndRecordingAnimationCallback(callback: (isRecordingFlowResume: Boolean) -> Unit)
    fun setOnStartRecordingAnimationCallback(callback: () -> Unit)
    fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit)
    /**
     * Method can be called from application to add animation during recording pause
     */
    fun animatePauseRecording()
    /**
     * Method can be called from application to add animation during recording resume
     */
    fun animateResumeRecording()

    //region Private API
    sealed class VideoState {
        object Idle : VideoState()
        // Both values are in milliseconds: the overall limit and the time still available in this
        // recording.
        data class StartRecord(
            val maxDurationMs: Long,
            val availableDurationMs: Long,
        ) : VideoState()
        object StopRecord : VideoState()
    }

    /*
        PhotoState.Countdown - shows timer text or animation if selected
        PhotoState.StopCountdown - hide timer text or animation if selected
        PhotoState.Capture - capture photo shutter or flash or default animation if selected
        PhotoState.CountdownCapture - capture photo in countdown state not in idle
     */
    sealed class PhotoState {
        object Idle : PhotoState()
        object Countdown : PhotoState()
        object StopCountdown : PhotoState()
        object Capture : PhotoState()
        /**
         * Used instead of Capture when the shot fires at the end of a countdown rather than from
         * idle.
         */
        object CountdownCapture: PhotoState()
    }
    //endregion
}
