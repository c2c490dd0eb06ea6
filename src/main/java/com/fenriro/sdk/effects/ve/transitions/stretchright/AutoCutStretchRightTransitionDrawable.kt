/*
 * Supplies the stretch-right transition: each draw size gets a new StretchRightTransitionRender,
 * built with this drawable's durationSec, which fixes the length of the stretch.
 */
package com.fenriro.sdk.effects.ve.transitions.stretchright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutStretchRightTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return StretchRightTransitionRender(drawSize, durationSec)
    }

}
