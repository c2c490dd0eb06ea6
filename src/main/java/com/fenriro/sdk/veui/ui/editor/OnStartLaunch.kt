package com.fenriro.sdk.veui.ui.editor

internal suspend fun EditorViewModel.onStartLaunch(needRestoreEffects: Boolean, restartPlayback: Boolean) {
    arEffectHandler.prepareData()
    // State is not posted while effects are being restored; restoreEffectsLaunch sets this flag.
    if (!isEffectRestorationInProgress.get()) {
        // Captions count as present only when no auto-cut effects are applied.
        appliedEffectsStateData.postValue(
            EditorViewModel.AppliedEffectsState(
                containsColorEffect = effectsRepository.containsColorEffect(),
                containsVisualEffect = effectsRepository.containsVisualEffect(),
                containsTimeEffect = effectsRepository.containsTimeEffect(),
                containsMusicEffect = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                containsTextEffect = effectsRepository.containsTextEffect(),
                containsStickerEffect = effectsRepository.containsStickerEffect(),
                containsInteractionEffect = containsInteractionEffect(),
                containsMaskEffect = effectsRepository.containsMaskEffect(),
                containsBlurEffect = effectsRepository.containsBlurEffect(),
                containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                containsAutoCutEffects = containsAutoCutEffects(),
                canShowCaptions = canShowCaptions
            )
        )
    }
    if (needRestoreEffects) {
        restoreEffects()
    }
    // Playback is left paused while the audio browser is visible.
    if (!isAudioBrowserVisible) {
        restorePlayback(restartPlayback)
    }
}
