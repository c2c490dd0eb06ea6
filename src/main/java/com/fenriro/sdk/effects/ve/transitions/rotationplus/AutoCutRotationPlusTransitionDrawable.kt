/*
 * Offers the rotation plus transition: a blurred quarter turn clockwise by the midpoint and back,
 * mirrored beyond the frame.
 */
package com.fenriro.sdk.effects.ve.transitions.rotationplus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutRotationPlusTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RotationPlusTransitionRender(drawSize, durationSec)
    }

}
