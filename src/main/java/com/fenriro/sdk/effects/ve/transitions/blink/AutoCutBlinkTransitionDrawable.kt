/*
 * Offers the blink transition: black lids close from top and bottom by the midpoint, then open by
 * durationSec.
 */
package com.fenriro.sdk.effects.ve.transitions.blink

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutBlinkTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        // Each call builds a new renderer with durationSec fixed in its shader.
        return BlinkTransitionRender(drawSize, durationSec)
    }

}
