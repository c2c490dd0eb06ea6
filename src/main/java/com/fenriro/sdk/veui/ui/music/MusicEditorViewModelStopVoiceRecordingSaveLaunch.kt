package com.fenriro.sdk.veui.ui.music

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.stopVoiceRecordingSaveLaunch(
    model: MusicEditorViewModel,
) {
    model.run {
        voiceRecorder.stopRecording()
        // Audio is unmuted as soon as recording stops, even if the recording is later rejected.
        muteAudio(mute = false)

        // Both positions go through the speed stack, so the duration is measured in project time
        // rather than raw playback time.
        val startVoiceRecordPositionInProject =
            effectsRepository.effects.speedStack.getSpeedPosition(startVoiceRecordPosition.toLong())
        val stopVoiceRecordPositionInProject =
            effectsRepository.effects.speedStack.getSpeedPosition(stopVoiceRecordPosition.toLong())
        // Calculate voice recording duration
        val voiceDuration = stopVoiceRecordPositionInProject - startVoiceRecordPositionInProject

        // Ignore very short voice recording
        if (voiceDuration < musicEditorConfig.minVoiceRecordingMs) {
            // Too-short recordings are reported and reset before any file is written or any effect
            // is added.
            baseEffectError.postValue(
                Event(
                    MusicEffectError.InvalidVoiceRecordingDurationError
                )
            )
            resetVoiceRecording()
            return
        }

        val recordingFile = voiceRecorder.recordingFile

        val uuid = UUID.randomUUID()
        voiceRecord = VoiceRecord(
            id = ParcelUuid(uuid),
            startPositionMs = startVoiceRecordPosition.toLong(),
            stopPositionMs = stopVoiceRecordPosition.toLong(),
            voiceRecordingFilepath = recordingFile.absolutePath
        )

        // store file
        WavWriter.makeWav(
            wavFile = recordingFile,
            audioData = voiceRecorder.recordedBytesArray,
            channels = voiceRecorder.channels,
            sampleRate = voiceRecorder.sampleRate
        )
        voiceRecord?.let { voiceRecord ->
            val recordingFileUri = Uri.fromFile(recordingFile)
            // The effect plays the whole file from its start, so raw start and trim are zero.
            // Every duration field uses the project-time length.
            val musicEffect = EditorMusicEffect(
                uuid = voiceRecord.id,
                sourceUri = recordingFileUri,
                effectDurationMs = voiceDuration,
                startOnSourceMs = 0L,
                startOnTimelineMs = voiceRecord.startPositionMs,
                volume = 1f,
                timelineIndex = 0,
                playUri = recordingFileUri,
                normalSpeedEffectDurationMs = voiceDuration,
                equalizerEffect = null,
                fadeEffect = FadeEffect.EMPTY,
                sourceTitle = "",
                sourceDurationMs = voiceDuration,
                waveData = null,
                type = MusicEffectType.VOICE,
            )

            effectsRepository.addMusicEffect(musicEffect)
        }
    }
}
