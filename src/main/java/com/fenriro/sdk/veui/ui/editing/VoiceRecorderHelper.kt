/*
 * Runs a voice-over recording session against the video timeline. startVoiceRecording mutes video
 * and music, puts a placeholder voice effect at the current player position, starts the recorder
 * on IO and plays the video, while a collector stretches the placeholder as the position advances.
 * stopVoiceRecording, called by the caller or from the recorder's callback, pauses, unmutes and
 * rewinds, then on IO either discards a short take through resetVoiceRecording or writes a WAV
 * file and replaces the placeholder with a final effect stored in the repository. The UUID, start
 * position, timeline index and stop position set during a session are read by the later steps, so
 * stop must follow start.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import androidx.core.net.toUri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.WavWriter
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

internal class VoiceRecorderHelper(
    private val context: Context,
    private val effectsRepository: EffectsRepository,
    private val voiceRecorder: VoiceRecorder,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    private val timelineManager: TimelineManager,
) {
    companion object {
        /**
         * Both the placeholder's initial length and the cutoff for keeping a take; for example,
         * starting at 5000 ms and stopping at a speed-adjusted 5200 ms gives 200 ms, so the take
         * is reset.
         */
        private const val MIN_VOICE_RECORDING_DURATION_MS = 300L
        private const val TAG = "VoiceRecorderHelper"
    }

    /**
     * Collector that resizes the placeholder; it is cancelled in reset and stop so the placeholder
     * stops following the player.
     */
    private var updateEffectJob: Job? = null

    /**
     * Handed to the recorder in prepare; it only logs, leaving isRecording and the timeline as
     * they are.
     */
    private val voiceRecordingErrorListener = object : VoiceRecorderErrorListener {
        override fun onError(e: Throwable) {
            SdkLogger.error(TAG, "error on voice recording")
        }
    }

    private val _isRecording = MutableLiveData(false)
    val isRecording: LiveData<Boolean> get() = _isRecording

    /**
     * Set only after a take passes the length check; clearVoiceRecordingFiles reads it to find the
     * file to delete.
     */
    private var voiceRecord: VoiceRecord? = null

    /**
     * A new UUID is drawn on each start, so every take has its own effect, which stop updates and
     * reset deletes by this id.
     */
    private var voiceRecordUUID = ParcelUuid(UUID.randomUUID())

    /**
     * Chosen at start and reused for the final effect so it replaces the placeholder at the same
     * timeline index.
     */
    private var timeLineIndex = 0
    private var startPositionMs = 0L
    /**
     * Raw player position where recording ended, mapped through the speed stack later.
     */
    private var stopVoiceRecordPosition = 0L

    /**
     * Cancels the current voice recording, removes its effect from the timeline and deletes the recorded file
     */
    fun resetVoiceRecording() {
        // Cancelled first so the collector cannot update the placeholder after it is deleted
        // below.
        updateEffectJob?.cancel()
        videoPlayerHelper.playVideo(play = false)
        muteAudio(false)
        _isRecording.value = false
        videoPlayerHelper.setTimelinePosition(0L, true)

        voiceRecorder.stopRecording()
        timelineManager.deleteEffect(voiceRecordUUID)
        // Deletes the file only if the stored record carries the current UUID, then clears it,
        // before the recorder is released.
        clearVoiceRecordingFiles()
        releaseVoiceRecorder()
    }

    fun startVoiceRecording(
        coroutineScope: CoroutineScope,
        playerPositionMsData: LiveData<Long>,
        totalDurationMs: Long
    ) {
        voiceRecorder.prepare(voiceRecordingErrorListener)
        voiceRecordUUID = ParcelUuid(UUID.randomUUID())
        // A missing position counts as zero.
        startPositionMs = playerPositionMsData.value ?: 0L
        _isRecording.value = true
        // With 60000 ms total and a 15000 ms start, 45000 ms is both the recorder's limit and the
        // span used to pick a free timeline index.
        val maxDuration = totalDurationMs - startPositionMs
        timeLineIndex = timelineManager.getAvailableTimelineIndex(startPositionMs, maxDuration)

        // Placeholder with empty URIs and a 300 ms length, so it shows before any audio exists.
        var record = EditorMusicEffect(
            uuid = voiceRecordUUID,
            sourceUri = Uri.EMPTY,
            effectDurationMs = MIN_VOICE_RECORDING_DURATION_MS,
            startOnSourceMs = 0L,
            startOnTimelineMs = startPositionMs,
            volume = 1f,
            timelineIndex = timeLineIndex,
            playUri = Uri.EMPTY,
            normalSpeedEffectDurationMs = MIN_VOICE_RECORDING_DURATION_MS,
            null,
            FadeEffect.EMPTY,
            sourceTitle = context.getString(R.string.voice_recording),
            sourceDurationMs = MIN_VOICE_RECORDING_DURATION_MS,
            waveData = null,
            type = MusicEffectType.VOICE
        )
        // Added to the timeline only; the repository gets a voice effect only when a take is kept.
        timelineManager.addVoiceOverEffect(record)

        // Silences the video and each music effect for playback during recording; stop and reset
        // restore the repository's list.
        muteAudio(true)
        // Start recording on worker thread
        coroutineScope.launch(CoroutineDispatcherProvider.IO) {
            // The callback ends the session through stopVoiceRecording with the same scope and
            // position data.
            voiceRecorder.startRecording(maxDuration) {
                stopVoiceRecording(coroutineScope, playerPositionMsData)
            }
        }

        updateEffectJob = coroutineScope.launch(CoroutineDispatcherProvider.IO) {
            // Each emitted position resizes the placeholder: at 18000 ms with a 15000 ms start it
            // becomes 3000 ms, carrying the recorder's current wave data.
            playerPositionMsData.asFlow().collect {
                val voDuration = it - startPositionMs
                record = record.copy(
                    effectDurationMs = voDuration,
                    waveData = voiceRecorder.soundRawData
                )
                // Update UI on main thread
                withContext(CoroutineDispatcherProvider.main) {
                    timelineManager.updateEffect(record)
                }
            }
        }
        // Playback starts last, once the placeholder and collector are in place.
        videoPlayerHelper.playVideo(play = true)
    }

    private fun muteAudio(mute: Boolean) {
        if (mute) {
            videoPlayerHelper.setVideoVolume(0f)
            val list = effectsRepository.musicEffects.map {
                // Every repository music effect must be an EditorMusicEffect, or this cast throws
                // ClassCastException.
                it as EditorMusicEffect
                it.copy(volume = 0f)
            }
            videoPlayerHelper.setMusicEffects(list)
        } else {
            // Passes the stored effects unchanged, bringing back their saved volumes.
            videoPlayerHelper.setMusicEffects(effectsRepository.musicEffects)
        }
    }

    /**
     * Returns whether there is a voice record
     */
    private fun isVoiceRecordExist(): Boolean {
        return voiceRecord != null
    }

    /**
     * Stop voice recording and save the record in project.
     * Records shorter than [MIN_VOICE_RECORDING_DURATION_MS] are discarded
     */
    fun stopVoiceRecording(
        coroutineScope: CoroutineScope,
        playerPositionMsData: LiveData<Long>
    ) {
        videoPlayerHelper.playVideo(play = false)
        muteAudio(false)
        _isRecording.value = false
        // Read before the rewind below so it holds where recording ended.
        stopVoiceRecordPosition = playerPositionMsData.value ?: 0L
        videoPlayerHelper.setTimelinePosition(0L, true)

        coroutineScope.launch(CoroutineDispatcherProvider.IO) {
            voiceRecorder.stopRecording()

            val startPositionSpeed =
                effectsRepository.effects.speedStack.getSpeedPosition(startPositionMs)
            val endPositionSpeed = effectsRepository.effects.speedStack
                .getSpeedPosition(stopVoiceRecordPosition)
            val durationMs = endPositionSpeed - startPositionSpeed

            // Duration is measured between speed-adjusted positions, not raw player positions.
            // Anything under 300 ms goes through resetVoiceRecording, which removes the
            // placeholder by voiceRecordUUID and deletes this recording's file, if any.
            if (durationMs < MIN_VOICE_RECORDING_DURATION_MS) {
                withContext(CoroutineDispatcherProvider.main) {
                    resetVoiceRecording()
                }
                return@launch
            }

            // This file becomes the WAV target and both the source and play URI of the final
            // effect.
            val voiceRecordSource = voiceRecorder.recordingFile
            voiceRecord = VoiceRecord(
                voiceRecordUUID,
                startPositionMs,
                stopVoiceRecordPosition,
                voiceRecordSource.absolutePath
            )

            WavWriter.makeWav(
                voiceRecordSource,
                voiceRecorder.recordedBytesArray,
                voiceRecorder.channels,
                voiceRecorder.sampleRate
            )

            // Keeps the placeholder's UUID and timeline index so updateEffect replaces it; all
            // three durations use the speed-adjusted length.
            voiceRecord?.let { voiceRecord ->
                val record = EditorMusicEffect(
                    uuid = voiceRecord.id,
                    sourceUri = voiceRecordSource.toUri(),
                    effectDurationMs = durationMs,
                    startOnSourceMs = 0L,
                    startOnTimelineMs = voiceRecord.startPositionMs,
                    volume = 1f,
                    timelineIndex = timeLineIndex,
                    playUri = voiceRecordSource.toUri(),
                    normalSpeedEffectDurationMs = durationMs,
                    null,
                    FadeEffect.EMPTY,
                    sourceTitle = context.getString(R.string.voice_record_name),
                    sourceDurationMs = durationMs,
                    waveData = voiceRecorder.soundRawData,
                    type = MusicEffectType.VOICE
                )
                // Update UI on main thread
                withContext(CoroutineDispatcherProvider.main) {
                    timelineManager.updateEffect(record)
                }
                // Built on IO between two main-thread updates; the wave-preview version replaces
                // the effect again, while only the plain record goes to the repository.
                val wavePreviewMusicEffect = timelineManager.provideMusicEffectWithWaveData(record)
                // Update UI on main thread
                withContext(CoroutineDispatcherProvider.main) {
                    timelineManager.updateEffect(wavePreviewMusicEffect)
                }
                effectsRepository.addMusicEffect(record)
            }
            // Reached only for kept takes; the short-take path releases through
            // resetVoiceRecording.
            releaseVoiceRecorder()
        }
        // Cancelled on the calling thread right after launching, so the collector stops without
        // waiting for the file work.
        updateEffectJob?.cancel()
    }

    /**
     * Delete recorded wav file if it exists and clear the current voice record
     */
    private fun clearVoiceRecordingFiles() {
        voiceRecord?.takeIf { it.id == voiceRecordUUID }?.let { deleteVoiceRecordFile(it) }
        voiceRecord = null
    }

    /**
     * Delete [voiceRecord] file if it exists
     * WARNING!!!
     * The file will be deleted, be careful
     */
    private fun deleteVoiceRecordFile(voiceRecord: VoiceRecord) {
        try {
            val file = File(voiceRecord.voiceRecordingFilepath)
            // File.delete returns false instead of throwing when the file is absent; the catch
            // covers runtime errors such as a SecurityException.
            file.delete()
        } catch (e: RuntimeException) {
            SdkLogger.warning(TAG, "deleteVoiceRecordFile", e)
        }
    }

    private fun releaseVoiceRecorder() {
        voiceRecorder.release()
    }
}
