package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.coroutines.withContext

internal class CurrentSessionClearer(private val viewModel: EditorViewModel) {
    suspend fun run() {
        viewModel.effectsRepository.resetVolumes()
        viewModel.effectsSerializationEnabled = false
        if (viewModel.containEffects()) {
            viewModel.resetEffects()
        }

        if (viewModel.effectsRepository.containsAutoCutEffects()) {
            viewModel.effectsRepository.clearAutoCutEffects()
            // Only the track deletion is switched to the main dispatcher.
            withContext(CoroutineDispatcherProvider.main) {
                viewModel.deleteCurrentAutoCutTrack()
            }
        }
        // Camera-track music effects are kept before clearSession and restored afterwards, so they
        // survive the clear.
        val effects = viewModel.sessionProvider.musicEffects.filter { it.type == MusicEffectType.CAMERA_TRACK }
        if (!viewModel.isDraftsMode()) {
            viewModel.sessionHelper.clearEditorSession()
        } else {
            // Drafts keep the editor session, but their auto-cut themes are overwritten with empty
            // params.
            val autoCutsThemesSession = viewModel.sessionHelper.getSessionParamsFile()
            SessionJsonSerializer.serializeAutoCutThemes(
                autoCutsThemesSession,
                SerializableAutoCutThemeParams(0, emptyList())
            )
        }
        viewModel.sessionProvider.clearSession()
        viewModel.sessionProvider.musicEffects = effects
    }
}
