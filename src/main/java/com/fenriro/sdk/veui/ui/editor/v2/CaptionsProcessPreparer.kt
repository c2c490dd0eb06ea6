package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.ext.SdkLogger

import unnamed.viewModelScope

/**
 * Clears previous caption audio files and starts caption processing for the given videos.
 */
private suspend fun VideoEditorV2ViewModel.prepareCaptionsProcessing(videos: List<TimelineVideo>) {
    // Should wait until all audio files are removed
    clearPreviousCaptionsAudioAsync().await()

    SdkLogger.debug(logTag, "Prepare initial captions")
    // Processing runs in viewModelScope, using the captions language stored by the session helper.
    captionsProcess.upload(
        viewModelScope,
        sessionHelper.deserializeCaptionsLanguage(),
        videos
    )
}
