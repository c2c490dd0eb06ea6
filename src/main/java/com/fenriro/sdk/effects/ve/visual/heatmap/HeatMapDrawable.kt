/*
 * Supplies the base drawable with a new HeatMapRender for the given draw size, which maps each
 * pixel's luma onto a blue-to-red false-colour scale.
 */
package com.fenriro.sdk.effects.ve.visual.heatmap

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class HeatMapDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return HeatMapRender(drawSize)
    }

}
