package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.EffectsData

/**
 * Pushes each EffectsData value straight into the editor overlay view.
 */
private class EffectsDataConsumer(private val binding: FragmentEditorBinding) :
    (EffectsData) -> Unit {
    override fun invoke(data: EffectsData) {
        binding.editorOverlayView.setEffects(data)
    }
}
