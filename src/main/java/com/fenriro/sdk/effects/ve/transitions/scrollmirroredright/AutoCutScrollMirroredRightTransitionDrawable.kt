/*
 * Supplies the mirrored scroll-right transition: each draw size gets a new
 * ScrollMirroredRightTransitionRender, built with this drawable's durationSec, which fixes the
 * length of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollmirroredright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutScrollMirroredRightTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollMirroredRightTransitionRender(drawSize, durationSec)
    }

}
