/*
 * Returns a fresh SoulRender for the given drawSize, so the ghost-copy shader is built at the size
 * the drawable base requests.
 */
package com.fenriro.sdk.effects.ve.visual.soul

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class SoulDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return SoulRender(drawSize)
    }

}
