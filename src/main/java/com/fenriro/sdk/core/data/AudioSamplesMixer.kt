package com.fenriro.sdk.core.data

import java.nio.ByteBuffer

/**
 * Mixes and clears audio sample buffers in native code.
 */
object AudioSamplesMixer {
    @JvmStatic
    external fun mixSamples(
        sourceBuffer: ByteBuffer,
        mixBuffer: ByteBuffer,
        volume: Int
    )

    @JvmStatic
    external fun erase(buffer: ByteBuffer)

    /**
     * Runs on first use of the object, so the native library is loaded before any external call.
     */
    init {
        System.loadLibrary("native-core-sdk")
    }
}
