/*
 * Supplies the base drawable with a new DSLRKaleidoscopeRender for the given draw size, which lays
 * six circling, enlarged copies of the picture over a dimmed original.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class DSLRKaleidoscopeDrawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return DSLRKaleidoscopeRender(drawSize)
    }

}
