/*
 * Supplies the base drawable with a new Frames4Render for the given draw size, which is a
 * FramesRender grid of two columns and two rows.
 */
package com.fenriro.sdk.effects.ve.visual.frames4

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFrames4Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Frames4Render(drawSize)
    }

}
