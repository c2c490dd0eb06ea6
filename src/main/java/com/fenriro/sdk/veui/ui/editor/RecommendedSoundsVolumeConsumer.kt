package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Forwards each AdvancedAudioVolumeParams value unchanged to the overlay's recommended sounds
 * volume.
 */
private class RecommendedSoundsVolumeConsumer(private val binding: FragmentEditorBinding) :
    (AdvancedAudioVolumeParams) -> Unit {

    override fun invoke(params: AdvancedAudioVolumeParams) {
        binding.editorOverlayView.setRecommendedSoundsVolume(params)
    }
}
