/*
 * Builds a StarsRender for each drawSize. Its star cells are 40 texture pixels wide, so star
 * density follows the input texture's size rather than drawSize.
 */
package com.fenriro.sdk.effects.ve.visual.stars

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class StarsDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return StarsRender(drawSize)
    }

}
