package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

private class PositionConsumer(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        binding.editorOverlayView.setProgressPosition(position)
        // Progress always moves; the effect is updated only while isEffectApplying is true.
        if (fragment.isEffectApplying) {
            binding.editorOverlayView.updateEffect(position)
        }
    }
}
