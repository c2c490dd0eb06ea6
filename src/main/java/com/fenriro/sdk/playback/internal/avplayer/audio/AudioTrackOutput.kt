/*
 * Streams PCM bytes into a stereo AudioTrack in non-blocking mode and counts the bytes written
 * since the last flush. Comparing that count with the playback head tells the caller whether the
 * track buffer has room, and whether any data was queued at all.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import kotlin.math.max

/** Simple wrapper of AudioTrack (audio output)
 */
class AudioTrackOutput : AVPlayerAudioOutput {

    /**
     * Bytes per second of audio, sample size times rate; for example 4 bytes at 48000 Hz gives
     * 192000.
     */
    private val oneSecBufferSize =
        RecordingParams.audioSampleSize.toLong() * RecordingParams.audioSampleRate

    // audiotrack data
    private val audioAttributes: AudioAttributes =
        AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).setUsage(
            AudioAttributes.USAGE_MEDIA
        ).build()
    private val audioFormat: AudioFormat =
        AudioFormat.Builder().setEncoding(RecordingParams.audioFormatEncoding)
            .setSampleRate(RecordingParams.audioSampleRate).setChannelMask(
                AudioFormat.CHANNEL_OUT_STEREO
            ).build()
    private val audioBufferSize: Int

    private val audioTrack: AudioTrack

    @Volatile
    private var isPlaying = false

    private var bytesWritten: Long = 0

    init {
        val minBufferSizeInBytes: Int = AudioTrack.getMinBufferSize(
            RecordingParams.audioSampleRate, AudioFormat.CHANNEL_OUT_STEREO,
            RecordingParams.audioFormatEncoding
        )
        // Dividing by 4 with the figures above gives 48000 bytes, which is kept unless the
        // platform minimum is larger.
        val bufferMultiplier = 4
        // at least a quarter of a second of audio
        audioBufferSize = max(minBufferSizeInBytes, (oneSecBufferSize / bufferMultiplier).toInt())
        val sessionId = AudioManager.AUDIO_SESSION_ID_GENERATE
        audioTrack = AudioTrack(
            audioAttributes,
            audioFormat,
            audioBufferSize,
            AudioTrack.MODE_STREAM,
            sessionId
        )
    }

    override fun flush() {
        // AudioTrack discards queued data only while paused or stopped, hence the pause first;
        // play then resumes if playing was requested.
        audioTrack.pause()
        audioTrack.flush()
        bytesWritten = 0
        if (isPlaying) {
            audioTrack.play()
        }
    }

    override val canWriteMore: Boolean
        get() {
            // Bytes written since the last flush minus bytes already played, compared to the
            // track buffer size.
            val bytesPlayed = playbackPositionFrames * RecordingParams.audioSampleSize
            // Example: 96000 bytes written and 12000 frames played at 4 bytes each leave 48000
            // pending, which is not below a 48000-byte buffer, so this returns false.
            return bytesWritten - bytesPlayed < audioBufferSize
        }

    override val playbackPositionFrames: Long
        get() = audioTrack.playbackHeadPosition.toLong()

    override fun isPlaying() = isPlaying

    override fun isReadyForPlayback(): Boolean {
        return bytesWritten != 0L
    }

    override fun setPlaying(isPlaying: Boolean) {
        if (this.isPlaying == isPlaying) {
            return
        }
        this.isPlaying = isPlaying
        if (isPlaying) {
            audioTrack.play()
        } else {
            audioTrack.pause()
        }
    }

    override fun write(data: ByteBuffer) {
        // Non-blocking mode may take only part of data; the returned count advances both the
        // buffer position and bytesWritten.
        bytesWritten += audioTrack.write(data, data.remaining(), AudioTrack.WRITE_NON_BLOCKING)
    }

    override fun release() {
        audioTrack.release()
    }

}
