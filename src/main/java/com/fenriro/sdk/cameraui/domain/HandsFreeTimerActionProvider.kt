package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * The timer button opens the hands-free dialog, where the countdown and recording length are picked.
 */
class HandsFreeTimerActionProvider : CameraTimerActionProvider {
    override fun handleAction(
        handler: OnTimerButtonActionHandler,
        currentState: TimerEntry?,
        timerButton: TitledImageView
    ) {
        handler.handleOpenTimerEditor(HandsFreeDialog.newInstance(), HandsFreeDialog.TAG)
    }
}
