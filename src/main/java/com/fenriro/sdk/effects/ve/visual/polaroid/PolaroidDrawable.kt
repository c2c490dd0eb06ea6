/*
 * Plugs the polaroid effect into the drawable base by building a new PolaroidRender for each
 * requested drawSize, passing the size through unchanged.
 */
package com.fenriro.sdk.effects.ve.visual.polaroid

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class PolaroidDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return PolaroidRender(drawSize)
    }

}
