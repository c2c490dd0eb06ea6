/*
 * Holds the format fields parsed from a WAV fmt chunk. WAV_FORMAT_PCM is the audioFormat value for
 * uncompressed PCM.
 */
package com.fenriro.sdk.core.media

data class WavHeader(
    val audioFormat: Short,
    val channelsCount: Short,
    val sampleRate: Int,
    val bitsPerSample: Short,
) {
    companion object {
        const val WAV_FORMAT_PCM: Short = 0x01
    }
}
