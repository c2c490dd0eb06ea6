/*
 * Supplies the stretch-left transition: each draw size gets a new StretchLeftTransitionRender,
 * built with this drawable's durationSec, which fixes the length of the stretch.
 */
package com.fenriro.sdk.effects.ve.transitions.stretchleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutStretchLeftTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return StretchLeftTransitionRender(drawSize, durationSec)
    }

}
