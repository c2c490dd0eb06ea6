/*
 * Supplies the spin transition: each draw size gets a new SpinTransitionRender, built with this
 * drawable's durationSec, which fixes the length of the turn.
 */
package com.fenriro.sdk.effects.ve.transitions.spinright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class SpinTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return SpinTransitionRender(drawSize, durationSec)
    }

}
