/*
 * Offers the retraction plus transition: the picture shrinks to a point, turning a quarter turn
 * clockwise, by the midpoint, then returns.
 */
package com.fenriro.sdk.effects.ve.transitions.retractionplus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutRetractionPlusTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RetractionPlusTransitionRender(drawSize, durationSec)
    }

}
