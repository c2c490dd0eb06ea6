package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.core.ui.AnimatorCallback

/**
 * The countdown shown before a hands-free recording or photo.
 */
interface CameraTimerAnimationProvider : ViewProvider {
    fun animate(state: TimerEntry)

    fun pause()

    fun cancel()

    fun isInProgress(): Boolean

    fun setCallback(listener: AnimatorCallback?)
}
