package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Hands adjust-track durations to the overlay view as is; nothing is checked here.
 */
class AdjustTrackDurationsSetter(private val binding: FragmentEditorBinding): (EditorViewModel.AdjustTrackDurations) -> Unit {
    override fun invoke(p1: EditorViewModel.AdjustTrackDurations) {
        binding.editorOverlayView.setAdjustTrackDurations(p1)
    }
}
