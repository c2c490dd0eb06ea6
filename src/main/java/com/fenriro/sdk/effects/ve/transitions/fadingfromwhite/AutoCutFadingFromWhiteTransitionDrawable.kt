/*
 * Offers the transition that starts white and eases the picture in, reaching it fully at
 * durationSec.
 */
package com.fenriro.sdk.effects.ve.transitions.fadingfromwhite

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutFadingFromWhiteTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        // Each call builds a new renderer with durationSec fixed in its shader.
        return FadingFromWhiteTransitionRender(drawSize, durationSec)
    }

}
