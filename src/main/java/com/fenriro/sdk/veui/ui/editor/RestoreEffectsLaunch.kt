package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.EmptyCoroutineContext

internal suspend fun EditorViewModel.restoreEffectsLaunch() {
    // Cancels any earlier wait job so only one waits for effects loading.
    effectsWaitLoadingJob?.cancel()
    effectsWaitLoadingJob = viewModelScope.launch(context = EmptyCoroutineContext) { waitForEffectsLoading() }
    // Set before deserializing, so other paths stop posting effect state mid-restore.
    isEffectRestorationInProgress.set(true)
    val serializedEffects = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.sessionParamsFile)
    this@restoreEffectsLaunch.serializedEffects = serializedEffects
    withContext(CoroutineDispatcherProvider.main) {
        val renderSize = VEUtils.calcOptimalRenderSize(
            sessionHelper.sessionConfig.outputVideoWidth,
            sessionHelper.sessionConfig.outputVideoHeight
        )
        metaBackgroundProvider.setSize(renderSize.width, renderSize.height)
        // Rewinds to the start before the saved effects are re-applied.
        videoEditor.seekTo(0)
        viewModelScope.launch {
            setupColorEffect(serializedEffects.colorEffect)
            setupEffectFilter(serializedEffects.effectFilter)
            setupTimeEffectFilter(serializedEffects.timeEffectParams)
            setupTextEffects(serializedEffects.textEffectParams)
            // Stickers with a zero or negative duration are dropped.
            setupStickers(serializedEffects.stickerEffectParams.filter { it.durationMs > 0L })
            setupLooks(serializedEffects.looksEffectParams)
            setupVolume(serializedEffects.originalSoundVolumeValue)
            setupCaptions(serializedEffects.captionsEffectParams)
            // Playback is reconfigured only after every effect type has been set up.
            updatePlaybackConfiguration()
            clearSelection()
        }
    }
}
