package com.fenriro.sdk.effects.ve.blur

/**
 * A drawable whose mask bitmap was redrawn in place and must be uploaded to the renderer again.
 */
interface MaskReloader {
    fun requestMaskReload()
}
