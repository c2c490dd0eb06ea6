/*
 * Decodes one audio source into a single in-memory buffer trimmed to a start–end window, and
 * returns it as AudioData. The constructor clamps the window to the file's duration. The decoders
 * then report the output format, which sizes the buffer, and pass decoded chunks to the frame
 * listener, which trims each chunk and appends it. decode plays the decoders in turn, clears them
 * all, and gives null if none reached the end.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.ve.ext.TimeUtils
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

class AudioDecodeWork private constructor(
    private val context: Context,
    private val sourceUri: Uri,
    mode: Mode,
    decodersProvider: AudioDecodeWorkDecodersProvider,
    startSec: Rational,
    endSec: Rational,
) {

    private val decodedDurationNanos: Long
    /**
     * Set only by the format listener, so decode throws if no format is reported before a decoder
     * finishes.
     */
    private lateinit var format: AudioDecoder.Format
    private lateinit var decodedSamples: ByteBuffer

    /**
     * Runs before the decoders are created below, so the duration is ready before any format
     * callback sizes the buffer.
     */
    init {
        val durationMs = DurationExtractor(false).extractDurationMilliSec(context, sourceUri)
        val durationSec = Rational(durationMs, 1000L)
        // Both ends are clamped to the file duration. For example, a 10 s file with start 2 s and
        // the default end gives (10 − 2) × 1e9 = 8 000 000 000 ns.
        decodedDurationNanos = (
            (endSec.coerceAtMost(durationSec) - startSec.coerceAtMost(durationSec)) *
                Rational(TimeUnit.SECONDS.toNanos(1), 1L)
            ).toLong()
    }

    private val formatListener = object : AudioDecoder.FormatListener {
        override fun onAudioFormatLoaded(format: AudioDecoder.Format) {
            this@AudioDecodeWork.format = format
            decodedSamples = TimeUtils.allocateAudioBuffer(
                decodedDurationNanos,
                format.channelCount,
                format.sampleRate
            )
        }
    }

    private val frameListener = object : AudioDecoder.FrameListener {
        override fun onAudioBufferDecoded(format: AudioDecoder.Format, dataIndex: Int, data: ByteBuffer,
            presentationTimeSec: Rational, samples: Int) {
            if (samples == 0) {
                currentDecoder.releaseBuffer(dataIndex)
            } else {
                val bytesPerSample = TimeUtils.getBytesPerSample(format.format)

                // prepare buffer for reading
                data.rewind()
                // Limits reading to this chunk's bytes: 1024 stereo samples at 2 bytes per sample
                // give a limit of 4096.
                data.limit(format.channelCount * samples * bytesPerSample)

                val durationSec = Rational(samples.toLong(), format.sampleRate.toLong())

                val compareVal = presentationTimeSec.compareTo(startSec)

                // trim source chunk within specified start-end period
                if (compareVal < 0) {
                    // begin of chunk before start point
                    // set offset, which is start - presentationTimeSec

                    val diff = startSec - presentationTimeSec
                    val oneSecInBytes = format.channelCount * format.sampleRate * bytesPerSample
                    // At 48 000 Hz stereo with 2 bytes per sample, one second is 192 000 bytes, so
                    // a chunk that begins 0.01 s before start skips 1920 bytes.
                    var startOffset = (diff * Rational(oneSecInBytes.toLong())).toInt()
                    val frameLen = format.channelCount * bytesPerSample
                    // Rounds down to a whole frame (every channel of one sample) so copying never
                    // starts mid-frame; an offset of 1923 becomes 1920 when a frame is 4 bytes.
                    startOffset -= startOffset % frameLen

                    // An offset at or past the limit means the whole chunk lies before start, so
                    // nothing is copied.
                    if (startOffset < data.limit()) {
                        data.position(startOffset)

                        decodedSamples.put(data)
                    }
                } else if ((presentationTimeSec + durationSec).compareTo(endSec) >= 0) {
                    // end of chunk after end point
                    // set limit, which is presentationTimeSec + duration - end

                    currentDecoder.requestStop()

                    // This chunk reaches the end point. The decoder is asked to stop, and the
                    // bytes after end are cut from the tail, rounded to whole frames in the same
                    // way.
                    val diff = presentationTimeSec + durationSec - endSec
                    val oneSecInBytes = format.channelCount * format.sampleRate * bytesPerSample
                    var endOffset = (diff * Rational(oneSecInBytes.toLong())).toInt()
                    val frameLen = format.channelCount * bytesPerSample
                    endOffset -= endOffset % frameLen

                    if (endOffset < data.limit()) {
                        data.limit(data.limit() - endOffset)

                        decodedSamples.put(data)
                    }
                } else {
                    decodedSamples.put(data)
                }

                // Each non-empty chunk goes back to the playing decoder, whether it was copied or
                // not.
                currentDecoder.releaseBuffer(dataIndex)
            }
        }
    }

    private val decoders: List<AudioDecoder> = decodersProvider.provide(
        context, sourceUri, formatListener, frameListener, mode.format
    )

    /**
     * Follows currentDecoderIndex, which decode sets before each play, so callbacks release
     * buffers on the decoder that is playing.
     */
    private val currentDecoder: AudioDecoder get() = decoders[currentDecoderIndex]

    private var currentDecoderIndex = 0

    fun decode(): AudioData? {
        // play decoders in order until one of them finishes
        val unfinished = decoders.withIndex().takeWhile { (index, decoder) ->
            currentDecoderIndex = index
            // Stops at the first decoder whose play returns FINISHED; decoders after it are never
            // played.
            decoder.play() != MediaDecoder.PlayResult.FINISHED
        }

        // No decoder finished, which includes an empty list, so there is no result.
        if (unfinished.size == decoders.size) {
            return null
        }

        // release all decoders
        decoders.forEach { it.clear() }

        return AudioData(
            decodedSamples,
            format.channelCount,
            format.sampleRate,
            decodedDurationNanos
        )
    }

    enum class Mode(val format: AudioDecoder.Format) {
        AS_IS(
            AudioDecoder.Format(
                format = RecordingParams.getAudioFormatEncoding(),
                channelCount = -1,
                sampleRate = -1
            )
        ),
        NORMALIZED(
            AudioDecoder.Format(
                format = RecordingParams.getAudioFormatEncoding(),
                channelCount = RecordingParams.getChannelCount(),
                sampleRate = RecordingParams.getAudioSampleRate()
            )
        ),
        REDUCED(
            AudioDecoder.Format(
                format = RecordingParams.getAudioFormatEncoding(),
                channelCount = 1,
                sampleRate = REDUCED_SAMPLE_RATE
            )
        )
    }

    companion object {

        private const val REDUCED_SAMPLE_RATE = 400

        /**
         * endSec defaults to a value far past any file, which the constructor clamps to the file
         * duration.
         */
        @JvmStatic
        fun decode(
            context: Context,
            sourceUri: Uri,
            mode: Mode = Mode.NORMALIZED,
            startSec: Rational = Rational(),
            endSec: Rational = Rational(Long.MAX_VALUE, 1L)
        ): AudioData? = AudioDecodeWork(context, sourceUri, mode, AudioDecodeWorkDecodersProvider.DEFAULT, startSec, endSec).decode()

        @JvmStatic
        fun decode(
            context: Context,
            sourceUri: Uri,
            mode: Mode = Mode.NORMALIZED,
            decodersProvider: AudioDecodeWorkDecodersProvider,
            startSec: Rational = Rational(),
            endSec: Rational = Rational(Long.MAX_VALUE, 1L)
        ): AudioData? = AudioDecodeWork(context, sourceUri, mode, decodersProvider, startSec, endSec).decode()
    }
}
