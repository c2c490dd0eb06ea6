package com.fenriro.sdk.ve.ext

import android.media.AudioFormat
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

/**
 * Bytes of one sample of an [AudioFormat] encoding: 1 for 8 bit, 4 for float, 2 otherwise.
 */
fun getBytesPerSample(audioFormat: Int): Int = when (audioFormat) {
    AudioFormat.ENCODING_PCM_8BIT -> 1
    AudioFormat.ENCODING_PCM_FLOAT -> 4
    else -> 2
}

/**
 * Nanoseconds that milli milliseconds of source last when played at speed.
 */
fun milli2nanoWithSpeed(milli: Int, speed: Float): Long =
    (TimeUnit.MILLISECONDS.toNanos(milli.toLong()) / speed).toLong()

object TimeUtils {
    @JvmStatic
    fun getBytesPerSample(audioFormat: Int): Int = com.fenriro.sdk.ve.ext.getBytesPerSample(audioFormat)

    /**
     * A direct buffer for durationNanos of 16-bit audio.
     */
    @JvmStatic
    fun allocateAudioBuffer(durationNanos: Long, channelCount: Int, sampleRate: Int): ByteBuffer {
        // A tenth of a second more than the span, for decoders that give a few extra samples
        val frames = durationNanos * sampleRate / TimeUnit.SECONDS.toNanos(1) + sampleRate / 10 + 1
        return ByteBuffer.allocateDirect((frames * channelCount * 2).toInt()).order(ByteOrder.nativeOrder())
    }
}
