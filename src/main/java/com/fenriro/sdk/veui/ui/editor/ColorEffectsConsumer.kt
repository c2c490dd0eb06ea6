package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Forwards each color effect list unchanged to the editor overlay view.
 */
private class ColorEffectsConsumer(private val binding: FragmentEditorBinding) :
    (List<CheckableArEffect>) -> Unit {

    override fun invoke(effects: List<CheckableArEffect>) {
        binding.editorOverlayView.setColorEffects(effects)
    }
}
