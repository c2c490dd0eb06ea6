/*
 * Supplies the scroll-up transition: each draw size gets a new ScrollUpTransitionRender, built
 * with this drawable's durationSec, which fixes the length of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollup

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class ScrollUpTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollUpTransitionRender(drawSize, durationSec)
    }

}
