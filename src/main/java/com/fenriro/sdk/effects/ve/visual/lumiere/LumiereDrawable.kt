/*
 * Supplies the base drawable with a new LumiereRender for the given draw size, which screen-blends
 * a drifting warm glow over the picture.
 */
package com.fenriro.sdk.effects.ve.visual.lumiere

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class LumiereDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return LumiereRender(drawSize)
    }

}
