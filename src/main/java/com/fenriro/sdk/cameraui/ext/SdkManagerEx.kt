package com.fenriro.sdk.cameraui.ext

import unnamed.CameraFacing
import unnamed.EffectPlayer

internal fun EffectPlayer.cancelLut() = setBackgroundPath(null)

internal fun EffectPlayer.cancelMask() = unloadEffect()

/**
 * Puts the player back to its defaults: back camera, flash off, no LUT, no effect.
 */
internal fun EffectPlayer.release() {
    setCameraFacing(CameraFacing.BACK)
    setFlash(false)
    setBackgroundPath(null)
    unloadEffect()
}
