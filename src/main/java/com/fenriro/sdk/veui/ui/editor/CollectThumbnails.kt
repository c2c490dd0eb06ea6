package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

private suspend fun collectThumbnails(
    viewModel: EditorViewModel,
    binding: FragmentEditorBinding
) {
    // Suspends while collecting; every emission is passed to setThumbs.
    viewModel.thumbnailsBitmapData.collect { binding.editorOverlayView.setThumbs(it) }
}
