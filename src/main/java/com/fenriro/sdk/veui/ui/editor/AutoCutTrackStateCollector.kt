package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import unnamed.AudioContentFlowCollector

internal class AutoCutTrackStateCollector(private val viewModel: EditorViewModel) : AudioContentFlowCollector<List<AutoCutTrackState>> {
    override suspend fun emit(value: List<AutoCutTrackState>) {
        // The scroll flag is read at emit time and sent together with the list.
        viewModel._autoCutMusicState.postValue(
            EditorViewModel.AutoCutTrackScrollState(value, viewModel.scrollToStartRecommendedSounds)
        )
    }
}
