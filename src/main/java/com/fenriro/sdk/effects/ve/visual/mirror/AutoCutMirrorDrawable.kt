/*
 * Supplies the base drawable with a new MirrorRender for the given draw size, which reflects the
 * left half of the picture onto the right half.
 */
package com.fenriro.sdk.effects.ve.visual.mirror

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class AutoCutMirrorDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return MirrorRender(drawSize)
    }

}
