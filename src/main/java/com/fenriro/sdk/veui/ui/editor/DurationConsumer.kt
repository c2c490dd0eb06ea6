package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

private class DurationConsumer(private val binding: FragmentEditorBinding) :
    (Int) -> Unit {

    /**
     * Forwards each duration value to the overlay's setDuration.
     */
    override fun invoke(duration: Int) {
        binding.editorOverlayView.setDuration(duration.toInt())
    }
}
