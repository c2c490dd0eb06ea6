/*
 * Offers three countdown choices of 3000, 5000 and 10000 ms, and the longest equals the 10-second
 * limit of the timer animation providers.
 */
package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.TimerEntry

class DefaultTimerStateProvider : CameraTimerStateProvider {
    override val timerStates: List<TimerEntry> =
        listOf(TimerEntry(3 * 1000L), TimerEntry(5 * 1000L), TimerEntry(10 * 1000L))
}
