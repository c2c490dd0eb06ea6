package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import unnamed.AudioContentFlowCollector

internal class AutoCutTracksCollector(private val viewModel: EditorViewModel): AudioContentFlowCollector<List<AutoCutTrack>> {
    override suspend fun emit(value: List<AutoCutTrack>) {
        // Tracks pass through mapAutoCutMusicResult before reaching collectors of the state flow.
        viewModel.autoCutTracksStateFlow.emit(viewModel.mapAutoCutMusicResult(value))
    }
}
