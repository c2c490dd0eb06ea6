/*
 * Hands the drawable base a ThreeLayerMirrorRender built for the given drawSize, creating a new
 * renderer on every call rather than reusing one.
 */
package com.fenriro.sdk.effects.ve.visual.threelayermirror

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutThreeLayerMirrorDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ThreeLayerMirrorRender(drawSize)
    }

}
