package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Hands adjust-track data to the overlay view as is; nothing is checked here.
 */
class AdjustTrackDataSetter(private val binding: FragmentEditorBinding): (EditorViewModel.AdjustTrackData) -> Unit {
    override fun invoke(p1: EditorViewModel.AdjustTrackData) {
        binding.editorOverlayView.setAdjustTrackData(p1)
    }
}
