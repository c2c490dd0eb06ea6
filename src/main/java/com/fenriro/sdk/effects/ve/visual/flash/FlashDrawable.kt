/*
 * Supplies the base drawable with a new FlashRender for the given draw size, which flashes the
 * picture white once a second.
 */
package com.fenriro.sdk.effects.ve.visual.flash

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class FlashDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FlashRender(drawSize)
    }

}
