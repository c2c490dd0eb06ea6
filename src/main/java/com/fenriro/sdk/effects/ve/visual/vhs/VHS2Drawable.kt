/*
 * Builds a VHS2Render for the given drawSize. Its jumps and noise lines are rehashed 24 times a
 * second from floor(iTime*24).
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class VHS2Drawable : BaseVisualEffectDrawable() {

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return VHS2Render(drawSize)
    }

}
