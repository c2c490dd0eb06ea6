package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider

/**
 * The camera timer runs without extra updates (no sound, no animation).
 */
class EmptyCameraTimerUpdateProvider : CameraTimerUpdateProvider {
    override fun start() {}

    override fun update() {}

    override fun finish() {}
}
