/*
 * Supplies the base drawable with a new Glitch3Render for the given draw size, which displaces,
 * inverts or channel-swaps random blocks of a 10 by 14 grid.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class Glitch3Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Glitch3Render(drawSize)
    }

}
