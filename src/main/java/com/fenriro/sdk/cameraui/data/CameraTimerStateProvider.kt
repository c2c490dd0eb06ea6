package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerStateProvider {
    /**
     * True if the component supports timer button
     */
    val supportsTimer: Boolean
        get() = timerStates.isNotEmpty()

    /**
     * All possible timer states
     */
    val timerStates: List<TimerEntry>

    /**
     * Initial state of the timer on first open
     */
    fun getInitialState(timerButton: TitledImageView): TimerEntry? {
        // Null when no states exist, which also makes supportsTimer false.
        return timerStates.firstOrNull()
    }

}
