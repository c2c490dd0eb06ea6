package com.fenriro.sdk.veui.ui.music

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.withContext

internal suspend fun MusicEditorViewModel.setMusicEffectsCoroutine(musicEffects: List<EditorMusicEffect>) {
    // Only effects lacking wave data are loaded; each goes to the UI on the main dispatcher once
    // ready.
    musicEffects.filter { it.waveData == null }.forEach { musicEffect ->
        val musicEffectWithWave =
            getMusicEffectWithWaveData(musicEffect)
        withContext(CoroutineDispatcherProvider.main) {
            updateEffect(musicEffectWithWave)
        }
    }
}
