/*
 * Pairs a timestamp with an audio sample buffer. createCopy stores the given buffer reference
 * as-is, and EMPTY holds a zero-capacity buffer with a default Rational.
 */
package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational

import java.nio.ByteBuffer

data class SimpleAudioSamplesHolder(
    override val timestampSec: Rational,
    override val buffer: ByteBuffer,
) : AudioSamplesHolder {

    override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): SimpleAudioSamplesHolder =
        SimpleAudioSamplesHolder(timestampSec, buffer)

    companion object {
        val EMPTY = SimpleAudioSamplesHolder(
            Rational(),
            ByteBuffer.allocate(0)
        )
    }
}
