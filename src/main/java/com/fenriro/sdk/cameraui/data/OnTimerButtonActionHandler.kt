package com.fenriro.sdk.cameraui.data

import androidx.fragment.app.Fragment

/**
 * The camera screen side of the timer button: a new timer state, or an editor to open.
 */
interface OnTimerButtonActionHandler {
    fun handleNewState(state: TimerEntry)

    fun handleOpenTimerEditor(fragment: Fragment, tag: String)

    fun resetState()
}
