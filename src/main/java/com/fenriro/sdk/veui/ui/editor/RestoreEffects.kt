package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams

/**
 * Restores effects loaded from serialized state.
 */
internal suspend fun EditorViewModel.restoreEffects(serializedEditorEffects: SessionJsonSerializer.SerializedEditorEffects) {
    // Existing effects, object effects and undo history are cleared first, so restored entries
    // replace the current state rather than add to it.
    effectsRepository.resetEffects()
    removeAllObjectEffects()
    clearEffectsHistoryStack()
    videoPlayer?.setVolume(serializedEditorEffects.videoVolume)
    serializedEditorEffects.color?.let { restoredColorEffectData.postValue(Event(it.title)) }
    // Mask effects are restored separately from the other visual effects
    val maskEffects = serializedEditorEffects.visualEffects.filter {
        // Entries of type 4 go to mask deserialization and are kept out of the typed conversion
        // below.
        it.type == 4
    }
    maskEffectsDeserialization.setEffects(maskEffects)

    // subtract returns a set, so duplicate remaining visual entries collapse to one. Entries that
    // fail conversion are dropped.
    val defaultVisualEffects = serializedEditorEffects.visualEffects
        .subtract(maskEffects.toSet())
        .mapNotNull { convertToTypedEffect(it) }

    // Auto-cut entries that fail conversion are dropped. They are added to the repository before
    // the music and visual effects.
    val autoCutEffects = serializedEditorEffects.autoCutEffects.effects.mapNotNull { convertToVisualTimedEffectAutoCut(it) }

    // Object effects are restored in order of timeline start. Any that yield null are skipped.
    val newObjectEffects = serializedEditorEffects.objectEffects
        .sortedBy { it.startOnTimelineMs }
        .mapNotNull { effectParams ->
            when (effectParams) {
                is SerializableObjectEffectParams.Text -> restoreTextEffect(effectParams)
                is SerializableObjectEffectParams.Sticker -> {
                    putStickerEffect(
                        uuid = effectParams.uuid,
                        fileUri = effectParams.uri,
                        coordinatesParams = effectParams.coordinatesParams,
                        filePath = effectParams.title,
                        startOnTimelineMs = effectParams.startOnTimelineMs,
                        effectDurationMs = effectParams.effectDurationMs,
                        index = effectParams.timelineIndex,
                        creationTimestamp = effectParams.creationTimestampMs,
                        isHiRes = effectParams.isHiRes,
                        hiResUrl = effectParams.hiResUrl,
                    )
                }
                is SerializableObjectEffectParams.Blur -> {
                    // A blur effect is not restored when its mask bitmap cannot be obtained.
                    getBlurMaskBitmap(effectParams)?.let {
                        putBlurEffect(
                            uuid = effectParams.uuid,
                            bitmap = it,
                            coordinatesParams = effectParams.coordinatesParams,
                            startOnTimelineMs = effectParams.startOnTimelineMs,
                            effectDurationMs = effectParams.effectDurationMs,
                            index = effectParams.timelineIndex,
                            creationTimestamp = effectParams.creationTimestampMs,
                            blurEffectName = effectParams.title,
                            blurEffectRes = effectParams.titleIndex,
                            blurSurfaceType = effectParams.type,
                            squareSize = effectParams.squareSize
                        )
                    }
                }
            }
        }

    effectsRepository.addAutoCutEffects(autoCutEffects)

    val musicEffects = serializedEditorEffects.musicEffects.toEditorMusicEffect()
    effectsRepository.setMusicEffects(musicEffects)

    val newEffects = defaultVisualEffects + newObjectEffects

    // Only drawables of type 1 or 3 are registered with the action helper. Nothing is registered
    // when the helper is null.
    newEffects
        .filter { it.drawable.type == 3 || it.drawable.type == 1 }
        .forEach { actionEffectsHelper?.put(it.drawable, it.drawable.type) }

    effectsRepository.addEffects(newEffects)

    // Update information about applied effects to be used by UI
    isEffectRestorationInProgress.set(false)
    if (isEffectRestorationInProgress.get().not()) {
        // The flags are read after all restored effects have been added to the repository, so they
        // describe the restored state.
        appliedEffectsStateData.postValue(
            EditorViewModel.AppliedEffectsState(
                hasAppliedColorEffect = effectsRepository.containsColorEffect(),
                hasAppliedTimeEffect = effectsRepository.containsTimeEffect(),
                hasAppliedVisualEffect = effectsRepository.containsVisualEffect(),
                hasAppliedMaskEffect = effectsRepository.containsMaskEffect(),
                hasAppliedSoundEffect = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                hasAppliedOverlayEffect = effectsRepository.containsTextEffect(),
                hasAppliedStickerEffect = effectsRepository.containsStickerEffect(),
                hasAppliedInteractionEffect = containsInteractionEffect(),
                hasAppliedBlurEffect = effectsRepository.containsBlurEffect(),
                hasAppliedCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                hasAutoCutEffect = containsAutoCutEffects(),
                canShowCaptions = canShowCaptions
            )
        )
    }

    // The pending wait job is cancelled once effects are in place, then the waiting state reports
    // EffectsLoaded.
    effectsWaitLoadingJob?.cancel()
    _waitingState.value = EditorViewModel.WaitingState.EffectsLoaded
}
