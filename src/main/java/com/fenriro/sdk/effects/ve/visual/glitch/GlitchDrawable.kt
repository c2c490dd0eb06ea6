/*
 * Supplies the base drawable with a new GlitchRender for the given draw size, which at random
 * moments shifts horizontal bands sideways and splits red from blue.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class GlitchDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return GlitchRender(drawSize)
    }

}
