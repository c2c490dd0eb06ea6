/*
 * Drives a native Oboe stream through a handle created at construction, with a one-permit
 * semaphore serializing the native play, pause, flush, write and release calls. Playback position
 * and buffer fill come from a shared AudioTimestampInfo that only playbackPositionFrames
 * refreshes, so canWriteMore and isReadyForPlayback report the state as of its last call.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer
import java.util.concurrent.Semaphore

/** Custom realisation of AVPlayerAudioOutput based on Oboe
 */
class OboeAudioOutput : AVPlayerAudioOutput {

    private val nativeHandle =
        nativeCreate(
            RecordingParams.audioFormatEncoding,
            RecordingParams.audioSampleRate,
            RecordingParams.channelCount
        )
    private val mutex = Semaphore(1)
    private val samplesSize = RecordingParams.audioSampleSize
    private var isPlaying = false

    /**
     * framesAvailable starts at -1 and bufferSize at 0, so before any refresh canWriteMore is true
     * and isReadyForPlayback is false.
     */
    private val timestampInfo = AudioTimestampInfo(0, -1, 0, 0)

    private fun retrieveLastTimestampInfo() {
        nativeGetPlaybackPosition(nativeHandle, timestampInfo)
    }

    private external fun nativeCreate(format: Int, sampleRate: Int, channelCount: Int): Long
    private external fun nativeRelease(handle: Long)
    private external fun nativePause(handle: Long)
    private external fun nativePlay(handle: Long)
    private external fun nativeFlush(handle: Long)

    private external fun nativeWrite(
        handle: Long,
        source: ByteBuffer?,
        sampleOffset: Int,
        numSamples: Int
    ): Int

    private external fun nativeGetPlaybackPosition(handle: Long, timestampInfo: AudioTimestampInfo)

    override fun flush() {
        mutex.acquire()
        try {
            // Pauses around the native flush only when playing, then restarts.
            if (isPlaying()) nativePause(nativeHandle)
            nativeFlush(nativeHandle)
            if (isPlaying()) nativePlay(nativeHandle)
        } finally {
            mutex.release()
        }
    }

    override val canWriteMore: Boolean
        get() {
            // A zero bufferSize allows writing; otherwise the available frames must be below it.
            return timestampInfo.bufferSize == 0 || timestampInfo.framesAvailable < timestampInfo.bufferSize
        }

    override val playbackPositionFrames: Long
        get() = retrieveLastTimestampInfo().run {
            // Frames read minus latency frames; for example 10000 read with 960 latency gives
            // 9040.
            timestampInfo.framesRead - timestampInfo.latencyFrames
        }

    override fun isPlaying() = isPlaying

    override fun isReadyForPlayback(): Boolean {
        return timestampInfo.framesAvailable > 0
    }

    override fun release() {
        mutex.acquire()
        try {
            nativeRelease(nativeHandle)
        } finally {
            mutex.release()
        }
    }

    override fun setPlaying(isPlaying: Boolean) {
        if (this.isPlaying == isPlaying) {
            return
        }
        this.isPlaying = isPlaying
        mutex.acquire()
        try {
            if (isPlaying)
                nativePlay(nativeHandle)
            else
                nativePause(nativeHandle)
        } finally {
            mutex.release()
        }
    }

    override fun write(data: ByteBuffer) {
        mutex.acquire()
        try {
            // Example: with 4-byte frames, position 8 and 4000 bytes left give offset 2 and 1000
            // frames; if 600 are written, the position moves 2400 bytes to 2408.
            val frameOffset = data.position() / samplesSize
            val frameCount = data.remaining() / samplesSize
            val writtenSamples = nativeWrite(nativeHandle, data, frameOffset, frameCount)
            data.position(data.position() + writtenSamples * samplesSize)
        } finally {
            mutex.release()
        }
    }


    companion object {
        /**
         * Loads the native library when the class is first initialized, before any external method
         * can run.
         */
        init {
            System.loadLibrary("native-playback-sdk")
        }
    }
}
