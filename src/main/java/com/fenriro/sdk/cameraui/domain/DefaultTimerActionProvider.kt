/*
 * Cycles the camera timer through the states listed by a CameraTimerStateProvider and hands the
 * next one to the handler; the button view goes unused.
 */
package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.widget.TitledImageView

class DefaultTimerActionProvider(
    private val timerStateProvider: CameraTimerStateProvider
) : CameraTimerActionProvider {
    override fun handleAction(
        handler: OnTimerButtonActionHandler,
        currentState: TimerEntry?,
        timerButton: TitledImageView
    ) {
        val allStates = timerStateProvider.timerStates
        // Wraps around: a null or unknown currentState gives index -1, so the first state is
        // picked, and with three states index 2 advances to 0.
        val newState = allStates[(allStates.indexOf(currentState) + 1) % allStates.size]
        handler.handleNewState(newState)
    }
}
