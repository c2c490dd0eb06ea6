package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.playback.PlayerState
import unnamed.AudioContentFlowCollector

internal class PlayerStateCollector(private val viewModel: EditorViewModel) : AudioContentFlowCollector<PlayerState> {
    override suspend fun emit(value: PlayerState) {
        if (value == PlayerState.FINISHED) {
            // On finish, pin the playhead to the total duration, or 0 when the duration is
            // unknown.
            viewModel.editorPositionUpdateData.value = viewModel.editorTotalDurationData.value ?: 0
        }

        // Stop the effect that is waiting to be stopped once playback is idle or finished
        if (value == PlayerState.IDLE || value == PlayerState.FINISHED) {
            viewModel.apply {
                applyingEffectToStop?.let {
                    stopApplyingEffectInternal(it)
                }
                // Cleared after stopping, so a pending effect is stopped only once.
                applyingEffectToStop = null
            }
        }
    }
}
