package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.PlayState

private class PlayStateConsumer(private val binding: FragmentEditorBinding) :
    (PlayState) -> Unit {

    override fun invoke(state: PlayState) {
        // Any state other than PAUSED or USER_TRACKING_TIMELINE, including new ones, counts as
        // playing.
        val isPlaying = state != PlayState.PAUSED && state != PlayState.USER_TRACKING_TIMELINE
        binding.editorOverlayView.changePlayState(isPlaying)
    }
}
