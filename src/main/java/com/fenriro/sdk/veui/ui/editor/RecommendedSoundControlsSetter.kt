package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * The flag goes unchanged to the overlay's recommended sound controls switch.
 */
class RecommendedSoundControlsSetter(private val binding: FragmentEditorBinding):(Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        binding.editorOverlayView.changeRecommendedSoundControlsEnabling(p1)
    }
}
