/*
 * Supplies the base drawable with a new AcidRender for the given draw size, which wobbles the
 * picture and rotates its hues.
 */
package com.fenriro.sdk.effects.ve.visual.acid

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AcidDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return AcidRender(drawSize)
    }

}
