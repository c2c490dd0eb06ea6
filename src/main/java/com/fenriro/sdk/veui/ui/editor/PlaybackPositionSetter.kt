package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

/**
 * Forwards each playback position to the overlay view unchanged; no clamping or checks happen
 * here.
 */
class PlaybackPositionSetter(private val binding: FragmentEditorBinding) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        binding.editorOverlayView.setTrackPlaybackPosition(p1)
    }
}
