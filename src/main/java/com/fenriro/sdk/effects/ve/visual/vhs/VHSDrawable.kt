/*
 * Gives the drawable base a new VHSRender for each requested drawSize, passing the size to the
 * renderer's constructor unchanged.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class VHSDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return VHSRender(drawSize)
    }

}
