/*
 * Five singleton video recording states, with separate pending states for starting and for
 * stopping.
 */
package com.fenriro.sdk.cameraui.ui

sealed class VideoRecordingState {
    object Idle : VideoRecordingState()
    object Countdown : VideoRecordingState()
    object StartPending : VideoRecordingState()
    object Recording : VideoRecordingState()
    object StopPending : VideoRecordingState()
}
