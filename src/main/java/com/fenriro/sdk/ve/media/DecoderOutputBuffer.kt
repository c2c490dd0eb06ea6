package com.fenriro.sdk.ve.media

import java.nio.ByteBuffer

/**
 * Decoder output config that delivers decoded buffers to [callback].
 *
 * @param callback [DecoderOutputBuffer] callback for frame decoding
 */
internal class DecoderOutputBuffer(
    val callback: FrameListener
) : DecoderOutputConfig() {
    /**
     * Called once per decoded chunk. dataIndex identifies the decoder buffer holding data, and
     * flags carries that buffer's flags.
     */
    interface FrameListener {

        /**
         * Notify from decoder that video buffer chunk has been decoded
         *
         * @param params Parameters used for decoding video data
         * @param dataIndex Index of the decoded buffer
         * @param data Chunk of data
         * @param presentationTimeUs Chunk's presentation time in microseconds
         * @param flags Buffer flags
         */
        fun onVideoBufferDecoded(
            params: DecodeParams,
            dataIndex: Int,
            data: ByteBuffer,
            presentationTimeUs: Long,
            flags: Int
        )
    }
}
