/*
 * Supplies the mirrored scroll-down transition: each draw size gets a new
 * ScrollMirroredDownTransitionRender, built with this drawable's durationSec, which fixes the
 * length of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollmirroreddown

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutScrollMirroredDownTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollMirroredDownTransitionRender(drawSize, durationSec)
    }

}
