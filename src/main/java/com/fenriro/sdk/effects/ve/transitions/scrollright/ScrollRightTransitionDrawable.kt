/*
 * Supplies the scroll-right transition: each draw size gets a new ScrollRightTransitionRender,
 * built with this drawable's durationSec, which fixes the length of the scroll.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class ScrollRightTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollRightTransitionRender(drawSize, durationSec)
    }

}
