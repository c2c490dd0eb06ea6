/*
 * Reads a WAV file's format fields. It first checks the 12-byte RIFF/WAVE header, then steps
 * through the 8-byte chunk headers until it reaches the fmt chunk. The result is null on a short
 * read or wrong identifiers. It is also null when the data chunk comes before fmt, or when opening
 * or reading throws.
 */
package com.fenriro.sdk.core.media

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object WavHeaderReader {
    //"RIFF"
    private const val RIFF_CHUNK_ID = 0x46464952

    //"WAVE"
    private const val RIFF_TYPE_ID = 0x45564157

    // fmt
    private const val FMT_CHUNK_ID = 0x20746d66

    //data
    private const val DATA_CHUNK_ID = 0x61746164

    /**
     * The local helpers assemble little-endian values and mask each byte with 0xFF to stop sign
     * extension. For example, the bytes 0x10, 0x27, 0, 0 give 10000.
     */
    private fun InputStream.readInternal(): WavHeader? {
        val buffer = ByteArray(4096)

        // Little-endian values
        fun toInt(bytes: ByteArray, start: Int = 0): Int =
            ((bytes[start + 3].toInt() and 0xFF) shl 24) + ((bytes[start + 2].toInt() and 0xFF) shl 16) +

                    ((bytes[start + 1].toInt() and 0xFF) shl 8) + (bytes[start].toInt() and 0xFF)

        fun toShort(bytes: ByteArray, start: Int = 0): Short =
            (((bytes[start + 1].toInt() and 0xFF) shl 8) + (bytes[start].toInt() and 0xFF)).toShort()

        // ChunkID
        var size = read(buffer, 0, 12)
        if (size != 12) return null

        val riffChunkId = toInt(buffer)
        if (riffChunkId != RIFF_CHUNK_ID) {
            return null
        }

        // Bytes 4 to 7 hold the RIFF size, which is not used.
        val riffTypeId = toInt(buffer, 8)
        if (riffTypeId != RIFF_TYPE_ID) {
            return null
        }

        while (true) {
            size = read(buffer, 0, 8)
            if (size != 8) return null

            when (val chunkId = toInt(buffer, 0)) {
                FMT_CHUNK_ID -> {
                    size = read(buffer, 0, 16)
                    if (size != 16) return null

                    // Reads offsets within the fmt body: format at 0, channels at 2, sample rate
                    // at 4 and bits per sample at 14. The byte rate and block align fields in
                    // between are skipped.
                    return WavHeader(
                        audioFormat = toShort(buffer, 0),
                        channelsCount = toShort(buffer, 2),
                        sampleRate = toInt(buffer, 4),
                        bitsPerSample = toShort(buffer, 14))
                }
                DATA_CHUNK_ID -> {
                    return null
                }
                else -> {
                    // Chunk bodies are padded to an even length, so a declared size of 3 skips 4
                    // bytes and lands on the next chunk header.
                    var subChunk1Size = toInt(buffer, 4)

                    // skip unknown chunk
                    if (subChunk1Size % 2 == 1) {
                        subChunk1Size++
                    }
                    skip(subChunk1Size.toLong())
                }
            }

        }
    }

    /**
     * The use block closes the stream on every path, and runCatching turns any exception into
     * null.
     */
    fun read(path: String): WavHeader? = runCatching {
        FileInputStream(File(path)).use { stream ->
            stream.readInternal()
        }
    }
        .getOrNull()
}
