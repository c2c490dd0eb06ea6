/*
 * Backs the normal/negative flip effect by returning a new Revers2Render built with whatever
 * drawSize this override is called with.
 */
package com.fenriro.sdk.effects.ve.visual.revers2

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutRevers2Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Revers2Render(drawSize)
    }

}
