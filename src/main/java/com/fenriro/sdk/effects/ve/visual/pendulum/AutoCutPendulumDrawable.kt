/*
 * Supplies the base drawable with a new PendulumRender for the given draw size, which swings the
 * enlarged picture from side to side around a pivot above it.
 */
package com.fenriro.sdk.effects.ve.visual.pendulum

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutPendulumDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return PendulumRender(drawSize)
    }

}
