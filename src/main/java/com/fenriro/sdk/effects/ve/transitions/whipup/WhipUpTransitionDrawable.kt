/*
 * Supplies the whip-up transition: each draw size gets a new WhipUpTransitionRender, built with
 * this drawable's durationSec, which fixes the length of the whip.
 */
package com.fenriro.sdk.effects.ve.transitions.whipup

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class WhipUpTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return WhipUpTransitionRender(drawSize, durationSec)
    }

}
