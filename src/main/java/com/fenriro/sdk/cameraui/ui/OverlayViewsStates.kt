package com.fenriro.sdk.cameraui.ui

import android.view.View

/**
 * Boolean flags default to false, except the two effect controls, which default to true. Three
 * fields hold View visibility constants instead and default to GONE, which takes no layout space.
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
