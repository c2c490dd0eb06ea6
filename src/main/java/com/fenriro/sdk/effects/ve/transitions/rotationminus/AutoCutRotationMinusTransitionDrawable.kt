/*
 * Offers the rotation minus transition: a blurred quarter turn anticlockwise by the midpoint and
 * back, mirrored beyond the frame.
 */
package com.fenriro.sdk.effects.ve.transitions.rotationminus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutRotationMinusTransitionDrawable(durationSec: Float) : BaseTransitionEffectDrawable(durationSec) {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RotationMinusTransitionRender(drawSize, durationSec)
    }

}
