/*
 * Declares the contract for an audio encoding thread, with nested interfaces for per-buffer
 * encoding and the completion callback.
 */
package com.fenriro.sdk.core.encoding

import java.nio.ByteBuffer

interface AudioEncoderThread {
    fun getSender(): AudioDataSender?

    fun join()

    fun requestStop()

    interface Encoder {
        fun processBuffer(input: ByteBuffer, presentationTimeUs: Long)

        fun stopEncoding() {}
    }

    interface EncoderListener {
        fun onAudioEncodingFinished()
    }
}
