/*
 * Supplies the base drawable with a new CathodeRender for the given draw size, which imitates a
 * curved, scanlined tube screen.
 */
package com.fenriro.sdk.effects.ve.visual.cathode

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class CathodeDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return CathodeRender(drawSize)
    }

}
