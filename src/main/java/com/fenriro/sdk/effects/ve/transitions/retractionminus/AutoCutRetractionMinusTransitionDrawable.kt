/*
 * Offers the retraction minus transition: the picture shrinks to a point, turning a quarter turn
 * anticlockwise, by the midpoint, then returns.
 */
package com.fenriro.sdk.effects.ve.transitions.retractionminus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutRetractionMinusTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RetractionMinusTransitionRender(drawSize, durationSec)
    }

}
