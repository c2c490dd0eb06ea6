/*
 * Supplies the base drawable with a new GreySpin4Render for the given draw size, which shows the
 * picture in grey, turned a further quarter turn every quarter second.
 */
package com.fenriro.sdk.effects.ve.visual.greyspin4

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutGreySpin4Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return GreySpin4Render(drawSize)
    }

}
