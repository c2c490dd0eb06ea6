/*
 * Models the camera screen's mutually exclusive modes as one sealed hierarchy, so a `when` over it
 * can be exhaustive; every variant but SpeedOptionsOpen carries an OverlayViewsStates defaulting
 * to a new instance.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.data.TimerEntry

sealed class CameraViewState {
    data class Normal(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class ToggleMasks(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class ToggleColorEffects(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class PipSettingsOpen(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    /**
     * A singleton with no states field, so overlay states held by the previous mode are not
     * carried into this one.
     */
    object SpeedOptionsOpen : CameraViewState()
    data class TimerOpen(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class RecordingVideo(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class CapturingPhoto(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    /**
     * timerEntry has no default, so both timer variants must be built with an explicit TimerEntry.
     */
    data class RecordingWithTimerVideo(val timerEntry: TimerEntry, val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class CapturingWithTimerPhoto(val timerEntry: TimerEntry, val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
    data class ApplyingBeauty(val states: OverlayViewsStates = OverlayViewsStates()) : CameraViewState()
}
