package com.fenriro.sdk.veui.ui.music

import android.net.Uri
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun MusicEditorViewModel.addVoiceRecordToTrackListLaunch(voiceRecord: VoiceRecord) {
    val title = generateVoiceRecordTitle(
        maskString = "%02d",
        namePrefix = "vr-",
        containsStr = "voice_record"
    )
    // A recording whose file is gone is skipped.
    val localFilePath = File(voiceRecord.voiceRecordingFilepath)
    if (!localFilePath.exists()) {
        return
    }
    val localUri = Uri.fromFile(localFilePath)

    // Unlike tracks, a voice record needs its normalized wave data before it is added. If that
    // data cannot be read, nothing is added.
    val waveData = musicDataExtractor.extractRawData(localUri, reduce = true) ?: return

    val recordDurationMs = musicDataExtractor.extractDurationMs(localUri)
    val startPositionMs = voiceRecord.startPositionMs

    // Voice records use minVoiceRecordingMs rather than minAudioDurationMs when an index is
    // chosen.
    val timelineIndex = calculateTimelineIndex(
        currentEffects, startPositionMs, musicEditorConfig.minVoiceRecordingMs
    ) ?: return

    // The fitted duration can be shorter than recordDurationMs. If it falls below the minimum, the
    // record is dropped.
    val durationMs = calculateEffectDurationMs(timelineIndex, startPositionMs, recordDurationMs)
    if (durationMs < musicEditorConfig.minVoiceRecordingMs) {
        return
    }

    // audioStartMs is 0, so the record always plays from its beginning.
    val effect = EditorMusicEffect(
        uuid = voiceRecord.id,
        sourceUri = localUri,
        effectDurationMs = durationMs,
        startOnSourceMs = 0,
        startOnTimelineMs = startPositionMs,
        volume = 1f,
        timelineIndex = timelineIndex,
        playUri = localUri,
        normalSpeedEffectDurationMs = durationMs,
        equalizerEffect = null,
        fadeEffect = FadeEffect.EMPTY,
        sourceTitle = title,
        sourceDurationMs = recordDurationMs,
        waveData = waveData,
        type = MusicEffectType.VOICE
    ).recalculateEffect(effectsRepository.effects.speedStack)

    withContext(CoroutineDispatcherProvider.main) {
        addMusicEffect(effect)
    }
}
