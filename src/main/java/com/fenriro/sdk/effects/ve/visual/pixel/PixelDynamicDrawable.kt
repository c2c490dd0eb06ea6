/*
 * Supplies the base drawable with a new PixelDynamicRender for the given draw size, which
 * pixelates the picture with square cells that swing between 4 and 48 pixels.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class PixelDynamicDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return PixelDynamicRender(drawSize)
    }

}
