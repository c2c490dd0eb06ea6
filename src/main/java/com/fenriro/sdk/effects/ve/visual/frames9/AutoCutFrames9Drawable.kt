/*
 * Supplies the base drawable with a new Frames9Render for the given draw size, which is a
 * FramesRender grid of three columns and three rows.
 */
package com.fenriro.sdk.effects.ve.visual.frames9

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutFrames9Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return Frames9Render(drawSize)
    }

}
