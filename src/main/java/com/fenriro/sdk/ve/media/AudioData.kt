package com.fenriro.sdk.ve.media

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decoded 16-bit PCM audio: interleaved samples of all channels.
 */
class AudioData(
    val byteBuffer: ByteBuffer,
    val channels: Int,
    val sampleRate: Int,
    val durationNanos: Long
) {
    init {
        // Ready for reading from the first decoded byte.
        byteBuffer.flip()
    }

    val shortsArray: ShortArray
        get() = ShortArray(byteBuffer.remaining() / 2).also {
            byteBuffer.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer().get(it)
        }
}
