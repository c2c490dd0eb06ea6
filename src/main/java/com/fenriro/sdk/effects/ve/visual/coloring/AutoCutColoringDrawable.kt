/*
 * Hooks the coloring effect into the drawable base by returning a ColoringRender built for the
 * requested draw size.
 */
package com.fenriro.sdk.effects.ve.visual.coloring

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutColoringDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ColoringRender(drawSize)
    }

}
