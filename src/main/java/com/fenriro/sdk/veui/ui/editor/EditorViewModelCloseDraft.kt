package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.effects.Effects
import kotlinx.coroutines.launch

internal fun EditorViewModel.closeDraftBody(update: Boolean) {
    ioScope.launch {
        val reset = {        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        _waitingState.value = EditorViewModel.WaitingState.DraftClosed}
        // Set empty effects
        videoPlayer?.setEffects(Effects())
        // Reset trimming
        videoPlayer?.setVideoRanges(emptyList())

        // With update, the current draft is updated inside the serialize callback before reset
        // clears effects; otherwise reset runs immediately.
        if (update) {
            serializeAllEffects {
                updateCurrentDraft(emptyBundle)
                reset()
            }
        } else {
            reset()
        }
    }
}
