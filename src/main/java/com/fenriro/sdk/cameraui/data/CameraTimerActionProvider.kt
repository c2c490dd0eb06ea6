/*
 * Defines how the camera timer button handles clicks, with getArguments returning null unless
 * overridden. The top-level function that shares the interface's name builds a
 * DefaultTimerActionProvider from a given timer state provider.
 */
package com.fenriro.sdk.cameraui.data

import android.os.Bundle
import com.fenriro.sdk.cameraui.domain.DefaultTimerActionProvider
import com.fenriro.sdk.core.ui.widget.TitledImageView

interface CameraTimerActionProvider {
    /**
     * Custom optional arguments
     */
    fun getArguments(): Bundle?{
        return null
    }

    /**
     * Handle state click for user defined logic
     */
    fun handleAction(handler: OnTimerButtonActionHandler, currentState: TimerEntry?, timerButton: TitledImageView)

}

fun CameraTimerActionProvider(timerStateProvider: CameraTimerStateProvider): CameraTimerActionProvider {
    return DefaultTimerActionProvider(timerStateProvider)
}
