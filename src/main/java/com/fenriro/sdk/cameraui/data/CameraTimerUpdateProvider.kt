package com.fenriro.sdk.cameraui.data

/**
 * Told when the countdown animation starts, advances and finishes.
 */
interface CameraTimerUpdateProvider {
    fun start()

    fun update()

    fun finish()
}
