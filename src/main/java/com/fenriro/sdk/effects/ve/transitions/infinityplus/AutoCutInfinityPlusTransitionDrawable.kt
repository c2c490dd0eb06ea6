/*
 * Offers the infinity plus transition: the view zooms in up to 8 times at the midpoint, then back
 * out again.
 */
package com.fenriro.sdk.effects.ve.transitions.infinityplus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutInfinityPlusTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return InfinityPlusTransitionRender(drawSize, durationSec)
    }

}
