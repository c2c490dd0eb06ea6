package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun EditorViewModel.putLutEffectLaunch(arEffect: ArEffect) {
    // Suspends until the LUT effect is built from the effect URI at the preferred video size.
    val icon = coroutineScope {
        async {
            VideoEffectsHelper.createLutEffect(
                arEffect.uri,
                preferredVideoSize
            )
        }.await()
    }
    // The effect is added before the state is recomputed, so the posted flags include it.
    effectsRepository.addEffect(VisualTimedEffect(icon))
    // Skipped during restoration, matching onStartLaunch, so partial states are not posted.
    if (!isEffectRestorationInProgress.get()) {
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
}
