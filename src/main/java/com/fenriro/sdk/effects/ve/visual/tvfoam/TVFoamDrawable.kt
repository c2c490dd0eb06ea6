/*
 * Supplies a TVFoamRender built for drawSize. Its snow is hashed per 2×2 block of texture pixels
 * and reseeded as iTime changes.
 */
package com.fenriro.sdk.effects.ve.visual.tvfoam

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class TVFoamDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return TVFoamRender(drawSize)
    }

}
