/*
 * Supplies the random monochrome effect to the drawable base: each call builds a fresh
 * RandomMonochromeRender sized to the given drawSize.
 */
package com.fenriro.sdk.effects.ve.visual.randommonochrome

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutRandomMonochromeDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RandomMonochromeRender(drawSize)
    }

}
