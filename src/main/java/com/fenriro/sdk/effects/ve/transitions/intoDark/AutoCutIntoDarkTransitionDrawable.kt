/*
 * Offers the transition that eases the picture into black, half dark at the midpoint and fully
 * black at durationSec.
 */
package com.fenriro.sdk.effects.ve.transitions.intoDark

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutIntoDarkTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return IntoDarkTransitionRender(drawSize, durationSec)
    }

}
