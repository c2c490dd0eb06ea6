package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Forwards each List<Float> for the sound wave unchanged to the overlay.
 */
private class SoundWaveConsumer(private val binding: FragmentEditorBinding) :
    (List<Float>) -> Unit {
    override fun invoke(params: List<Float>) {
        binding.editorOverlayView.setSoundWave(params)
    }
}
