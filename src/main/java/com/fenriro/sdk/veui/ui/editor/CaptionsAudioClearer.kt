package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ext.SdkLogger

internal class CaptionsAudioClearer(private val viewModel: EditorViewModel) {
    fun run() {
        SdkLogger.debug("EditorViewModel", "Clear previous captions audio files")
        // Deletes only files whose path ends in m4a and contains caption_.
        viewModel.sessionHelper.clearFiles {
            it.toString().let {
                it.endsWith("m4a") && it.contains("caption_")
            }
        }
    }
}
