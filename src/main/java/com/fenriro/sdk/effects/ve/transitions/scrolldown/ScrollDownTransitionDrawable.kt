/*
 * Supplies the scroll down transition; each createEffectRenderer call builds a new
 * ScrollDownTransitionRender for the given draw size and durationSec.
 */
package com.fenriro.sdk.effects.ve.transitions.scrolldown

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class ScrollDownTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollDownTransitionRender(drawSize, durationSec)
    }

}
