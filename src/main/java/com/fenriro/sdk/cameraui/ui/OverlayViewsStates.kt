/*
 * Holds the show/hide state of each camera overlay control as one immutable value, and adds a
 * factory that builds it from the view model's parameter names. Most fields are Booleans, while
 * recordingModeState, timelineRecorderState and closeState hold View visibility constants. The
 * factory passes its first nineteen arguments by position, leaves remainingTimeState at false, and
 * sets the last two fields by name.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View

/**
 * Every field defaults to hidden (false or View.GONE) except effectsRecyclerState and
 * intensitySeekBarState, which default to true. The factory below fills fields by position, so
 * reordering or inserting a field before remainingTimeState changes which argument lands where,
 * and it does so silently whenever the types still match. For example, speedButtonVisibility now
 * lands in recordingModeState and zoomPanelVisibility in closeState.
 */
data class OverlayViewsStates(
    val recordBtnState: Boolean = false,

    val speedState: Boolean = false,
    val supportsAudioSelectionState: Boolean = false,
    val microphoneState: Boolean = false,
    val pipState: Boolean = false,

    val recordingModeState: Int = View.GONE,
    val debugInfoState: Boolean = false,
    val timerState: Boolean = false,
    val cameraSwitchState: Boolean = false,
    val flashlightState: Boolean = false,
    val timelineRecorderState: Int = View.GONE,

    val beautyState: Boolean = false,
    val masksState: Boolean = false,
    val greenScreenState: Boolean = false,
    val colorsState: Boolean = false,

    val deleteLastState: Boolean = false,
    val galleryState: Boolean = false,
    val nextState: Boolean = false,
    val closeState: Int = View.GONE,

    val remainingTimeState: Boolean = false,

    val effectsRecyclerState: Boolean = true,
    val intensitySeekBarState: Boolean = true,
)

/**
 * The view model's names for the same states; showCameraInfo has no default, which keeps a call
 * without arguments on the constructor.
 */
internal fun OverlayViewsStates(
    controlPanel: Boolean = false,
    speedPanel: Boolean = false,
    selectAudioButton: Boolean = false,
    muteMicButton: Boolean = false,
    picInPipButton: Boolean = false,
    speedButtonVisibility: Int = View.GONE,
    showCameraInfo: Boolean,
    timerButton: Boolean = false,
    switchCameraButton: Boolean = false,
    toggleFlashlightButton: Boolean = false,
    timerPanelVisibility: Int = View.GONE,
    beautyButton: Boolean = false,
    masksButton: Boolean = false,
    changeBackgroundButton: Boolean = false,
    lutsButton: Boolean = false,
    recordedVideosButton: Boolean = false,
    galleryButton: Boolean = false,
    undoButton: Boolean = false,
    zoomPanelVisibility: Int = View.GONE,
    effectsPanel: Boolean = true,
    intensityPanelVisibility: Boolean = true,
) = OverlayViewsStates(
    controlPanel,
    speedPanel,
    selectAudioButton,
    muteMicButton,
    picInPipButton,
    speedButtonVisibility,
    showCameraInfo,
    timerButton,
    switchCameraButton,
    toggleFlashlightButton,
    timerPanelVisibility,
    beautyButton,
    masksButton,
    changeBackgroundButton,
    lutsButton,
    recordedVideosButton,
    galleryButton,
    undoButton,
    zoomPanelVisibility,
    effectsRecyclerState = effectsPanel,
    intensitySeekBarState = intensityPanelVisibility,
)
