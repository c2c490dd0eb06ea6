/*
 * Hands the drawable base a new RaveRender for each requested drawSize, passing the size through
 * unchanged to the renderer.
 */
package com.fenriro.sdk.effects.ve.visual.rave

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class RaveDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RaveRender(drawSize)
    }

}
