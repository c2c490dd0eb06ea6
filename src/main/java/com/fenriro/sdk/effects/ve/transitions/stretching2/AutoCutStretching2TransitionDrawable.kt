/*
 * Supplies the stretching transition: each draw size gets a new Stretching2TransitionRender, built
 * with this drawable's durationSec, which fixes the length of the stretch.
 */
package com.fenriro.sdk.effects.ve.transitions.stretching2

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutStretching2TransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Stretching2TransitionRender(drawSize, durationSec)
    }

}
