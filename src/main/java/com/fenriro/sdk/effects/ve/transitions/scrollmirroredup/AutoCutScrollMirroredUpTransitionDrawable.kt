/*
 * Supplies the mirrored scroll-up transition: each draw size gets a new
 * ScrollMirroredUpTransitionRender, built with this drawable's durationSec, which fixes the length
 * of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollmirroredup

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutScrollMirroredUpTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollMirroredUpTransitionRender(drawSize, durationSec)
    }

}
