/*
 * Supplies the whip-down transition: each draw size gets a new WhipDownTransitionRender, built
 * with this drawable's durationSec, which fixes the length of the whip.
 */
package com.fenriro.sdk.effects.ve.transitions.whipdown

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class WhipDownTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return WhipDownTransitionRender(drawSize, durationSec)
    }

}
