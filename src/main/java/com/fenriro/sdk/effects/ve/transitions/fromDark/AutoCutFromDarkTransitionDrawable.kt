/*
 * Offers the transition that starts black and eases the picture in; at the midpoint it is exactly
 * half bright.
 */
package com.fenriro.sdk.effects.ve.transitions.fromDark

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutFromDarkTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FromDarkTransitionRender(drawSize, durationSec)
    }

}
