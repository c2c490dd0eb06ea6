package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.effects.ve.mask.MaskDrawable

class MaskDrawableEffectProvider(private val effect: Effect) : EffectProvider<MaskDrawable> {
    /**
     * Each call builds a new MaskDrawable from the effect URI.
     */
    override fun provide(): MaskDrawable {
        return MaskDrawable(effect.effectUri)
    }
}
