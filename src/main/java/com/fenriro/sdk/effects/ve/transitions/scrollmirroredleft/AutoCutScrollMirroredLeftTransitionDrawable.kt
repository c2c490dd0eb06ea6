/*
 * Supplies the mirrored scroll-left transition: each draw size gets a new
 * ScrollMirroredLeftTransitionRender, built with this drawable's durationSec, which fixes the
 * length of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollmirroredleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutScrollMirroredLeftTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollMirroredLeftTransitionRender(drawSize, durationSec)
    }

}
