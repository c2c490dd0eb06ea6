/*
 * Writes the canonical 44-byte little-endian WAV header for uncompressed 16-bit PCM, followed by
 * the already interleaved sample bytes.
 */
package com.fenriro.sdk.ve.media

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes 16-bit PCM samples as a WAV file.
 */
object WavWriter {

    @JvmStatic
    fun makeWav(wavFile: File, audioData: ByteArray, channels: Int, sampleRate: Int) {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray())
            // The RIFF size counts everything after its first 8 bytes: the 36 remaining header
            // bytes plus the data.
            putInt(36 + audioData.size)
            put("WAVE".toByteArray())
            put("fmt ".toByteArray())
            putInt(16)
            putShort(1)
            putShort(channels.toShort())
            putInt(sampleRate)
            // Byte rate: 44100 Hz stereo gives 44100 * 2 * 2 = 176400.
            putInt(sampleRate * channels * 2)
            putShort((channels * 2).toShort())
            putShort(16)
            put("data".toByteArray())
            putInt(audioData.size)
        }
        wavFile.outputStream().use {
            it.write(header.array())
            it.write(audioData)
        }
    }
}
