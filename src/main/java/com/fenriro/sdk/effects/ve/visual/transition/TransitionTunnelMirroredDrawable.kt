/*
 * Hands the drawable base a new TransitionTunnelMirroredRender for drawSize. Its shader clamps the
 * radius to 0.001, so the centre pixel avoids dividing by zero.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class TransitionTunnelMirroredDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return TransitionTunnelMirroredRender(drawSize)
    }

}
