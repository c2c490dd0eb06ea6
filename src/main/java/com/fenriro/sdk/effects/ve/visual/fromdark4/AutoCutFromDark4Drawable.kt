/*
 * Supplies the base drawable with a new FromDark4Render for the given draw size, which brightens
 * the picture from a quarter to full in four quarter-second steps, over and over.
 */
package com.fenriro.sdk.effects.ve.visual.fromdark4

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFromDark4Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return FromDark4Render(drawSize)
    }

}
