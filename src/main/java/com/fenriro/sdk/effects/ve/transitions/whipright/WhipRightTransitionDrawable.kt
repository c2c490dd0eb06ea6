/*
 * Supplies the whip-right transition: each draw size gets a new WhipRightTransitionRender, built
 * with this drawable's durationSec, which fixes the length of the whip.
 */
package com.fenriro.sdk.effects.ve.transitions.whipright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class WhipRightTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return WhipRightTransitionRender(drawSize, durationSec)
    }

}
