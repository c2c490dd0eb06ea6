/*
 * Hooks the fireflies effect into the drawable base by returning a FirefliesRender built for the
 * draw size.
 */
package com.fenriro.sdk.effects.ve.visual.fireflies

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFirefliesDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FirefliesRender(drawSize)
    }

}
