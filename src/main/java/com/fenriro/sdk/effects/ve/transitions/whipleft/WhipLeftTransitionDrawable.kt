/*
 * Supplies the whip-left transition: each draw size gets a new WhipLeftTransitionRender, built
 * with this drawable's durationSec, which fixes the length of the whip.
 */
package com.fenriro.sdk.effects.ve.transitions.whipleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class WhipLeftTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return WhipLeftTransitionRender(drawSize, durationSec)
    }

}
