/*
 * Declares the audio side of MediaDecoder: an output Format of encoding, channel count and sample
 * rate, a listener for that format, and a listener for each decoded buffer.
 */
package com.fenriro.sdk.ve.media

import androidx.annotation.Keep
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.RecordingParams
import java.nio.ByteBuffer

interface AudioDecoder : MediaDecoder {

    @Keep
    data class Format(
        val format: Int,
        val channelCount: Int,
        val sampleRate: Int
    ) {
        companion object {
            val DEFAULT = Format(
                format = RecordingParams.getAudioFormatEncoding(),
                channelCount = RecordingParams.getChannelCount(),
                sampleRate = RecordingParams.getAudioSampleRate()
            )
        }
    }

    interface FormatListener {
        fun onAudioFormatLoaded(format: Format)
    }

    interface FrameListener {
        /**
         * AudioDecodeWork treats samples as a per-channel count and hands dataIndex back to
         * releaseBuffer.
         */
        fun onAudioBufferDecoded(
            format: Format,
            dataIndex: Int,
            data: ByteBuffer,
            presentationTimeSec: Rational,
            samples: Int
        )

        fun onBufferQueueStatusUpdated(freeBuffers: Int) {}
    }
}
