package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.ve.data.autocut.DownloadState
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadingStateCollector(private val model: EditorViewModel) :
    FlowCollector<DownloadState> {

    override suspend fun emit(state: DownloadState) {
        when (state) {
            is DownloadState.Error -> {
                model.pauseAudio()
                model.appliedRecommendedSound = null
                model._trackDownloadErrorEvent.postEmptyEvent()
                model._isRecommendedSoundControlsEnable.postValue(true)
            }
            is DownloadState.Success -> {
                model.applyAutoCutMusic(state.trackId, state.file)
                model._isRecommendedSoundControlsEnable.postValue(true)
            }
            is DownloadState.Progress -> {
                // Controls stay disabled during download; both Error and Success enable them
                // again.
                model._isRecommendedSoundControlsEnable.postValue(false)
            }
        }
        // The model is updated first, so downstream collectors receive the state only after the
        // sound controls and audio have changed.
        model.downloadingStateFlow.emit(state)
    }
}
