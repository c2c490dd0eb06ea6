package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

private class AutoCutTracksConsumer(private val binding: FragmentEditorBinding) :
    (EditorViewModel.AutoCutTrackScrollState) -> Unit {

    override fun invoke(scrollState: EditorViewModel.AutoCutTrackScrollState) {
        with(scrollState) {
            binding.editorOverlayView.setAutoCutTracks(trackStates)
            // Tracks are always set; scrolling to top runs only when contentIfNotHandled is
            // exactly true, not false or null.
            if (needToScrollEvent.contentIfNotHandled == true) {
                binding.editorOverlayView.setMusicListAndScrollToTop(trackStates)
            }
        }
    }
}
