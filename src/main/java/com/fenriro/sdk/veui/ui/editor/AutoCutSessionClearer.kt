package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ext.SdkLogger

internal class AutoCutSessionClearer(private val viewModel: EditorViewModel) {
    fun run() {
        // Original video volume goes back to full.
        viewModel.effectsRepository.setOriginalVideoVolume(1f)
        viewModel.effectsSerializationEnabled = false
        if (viewModel.containEffects()) {
            viewModel.resetEffects()
        }
        val isDraftsMode = viewModel.isDraftsMode()
        SdkLogger.debug("EditorViewModel", "clearAutoCutSession, isDraftMode = $isDraftsMode")
        // Drafts keep their editor and trimmer sessions, but the provider session is always
        // cleared.
        if (!isDraftsMode) {
            viewModel.sessionHelper.clearEditorSession()
            viewModel.sessionHelper.clearTrimmerSession()
        }
        viewModel.sessionProvider.clearSession()
    }
}
