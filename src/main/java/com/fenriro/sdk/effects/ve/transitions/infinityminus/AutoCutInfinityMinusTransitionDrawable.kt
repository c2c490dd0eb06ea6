/*
 * Offers the infinity minus transition: the view zooms out up to 8 times at the midpoint, showing
 * mirrored repeats.
 */
package com.fenriro.sdk.effects.ve.transitions.infinityminus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutInfinityMinusTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return InfinityMinusTransitionRender(drawSize, durationSec)
    }

}
