package com.fenriro.sdk.veui.ui.music

import android.os.ParcelUuid
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import kotlinx.coroutines.withContext
import java.util.UUID

internal suspend fun MusicEditorViewModel.addToTrackListLaunch(track: TrackData) {
    // A missing player position is treated as the start of the timeline.
    val playerPositionMs = playerPositionMsData.value ?: 0
    val trackDurationMs = musicDataExtractor.extractDurationMs(track.localUri)

    // A null index ends the call and nothing is added.
    val timelineIndex =
        calculateTimelineIndex(currentEffects, playerPositionMs.toLong(), musicEditorConfig.minAudioDurationMs)
            ?: return

    val addedMusicEffect = currentEffects.firstOrNull { it.uuid.uuid == track.id }
    // A track that is already on the timeline gets a fresh id for the new effect
    val effectId = addedMusicEffect?.let { UUID.randomUUID() } ?: track.id

    // A track with a right border keeps its own trimmed length. Otherwise the length is fitted
    // from the player position, the chosen index and the file duration.
    val effectDurationMs = if (track.hasRightBorder()) {
        track.durationMs()
    } else {
        calculateEffectDurationMs(timelineIndex, playerPositionMs.toLong(), trackDurationMs)
    }

    if (effectDurationMs < musicEditorConfig.minAudioDurationMs) {
        return
    }

    val effect = EditorMusicEffect(
        uuid = ParcelUuid(effectId),
        sourceUri = track.localUri,
        effectDurationMs = effectDurationMs,
        startOnSourceMs = track.fromMs,
        startOnTimelineMs = playerPositionMs.toLong(),
        volume = 1f,
        timelineIndex = timelineIndex,
        playUri = track.localUri,
        normalSpeedEffectDurationMs = effectDurationMs,
        equalizerEffect = null,
        fadeEffect = FadeEffect.EMPTY,
        sourceTitle = track.title,
        sourceDurationMs = trackDurationMs,
        waveData = null,
        type = MusicEffectType.TRACK,
        sourceArtist = track.artist,
    ).recalculateEffect(effectsRepository.effects.speedStack)

    // If the track was already on the timeline, the existing effect is kept here, not the new
    // copy.
    lastAddedMusicEffect = addedMusicEffect ?: effect

    // The effect is added without wave data first. The waveform is loaded off the main thread and
    // then applied through updateEffect, so these two steps must stay in this order.
    withContext(CoroutineDispatcherProvider.main) {
        addMusicEffect(effect)
    }

    val effectWithWaveData = getMusicEffectWithWaveData(effect)

    withContext(CoroutineDispatcherProvider.main) {
        updateEffect(effectWithWaveData)
    }
}
