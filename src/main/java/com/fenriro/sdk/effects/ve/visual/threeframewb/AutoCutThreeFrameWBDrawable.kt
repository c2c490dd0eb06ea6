/*
 * Returns a new ThreeFrameWBRender for each drawSize, giving the drawable base the three-strip
 * effect with grey outer strips and a colour middle.
 */
package com.fenriro.sdk.effects.ve.visual.threeframewb

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutThreeFrameWBDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ThreeFrameWBRender(drawSize)
    }

}
