/*
 * Hands the base drawable a new BlackWhiteFlashRender for the given draw size, which greys the
 * picture and flashes it black and white in turn every half second.
 */
package com.fenriro.sdk.effects.ve.visual.blackwhiteflash

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutBlackWhiteFlashDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return BlackWhiteFlashRender(drawSize)
    }

}
