/*
 * Supplies the scroll-left transition: each draw size gets a new ScrollLeftTransitionRender, built
 * with this drawable's durationSec, which fixes the length of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class ScrollLeftTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollLeftTransitionRender(drawSize, durationSec)
    }

}
