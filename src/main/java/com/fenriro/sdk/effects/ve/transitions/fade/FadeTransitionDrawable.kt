/*
 * Offers the fade transition: the picture dims to black at the midpoint and returns, half bright a
 * quarter through.
 */
package com.fenriro.sdk.effects.ve.transitions.fade

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class FadeTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FadeTransitionRender(drawSize, durationSec)
    }

}
