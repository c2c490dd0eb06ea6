/*
 * Plays the first decoder from the provider and turns its output into AudioFrameParams for
 * onFrameAvailable. Decoded buffers arrive through frameListener and are trimmed to their PCM
 * bytes. They are then wrapped in reference-counted FrameData, which returns the buffer to the
 * decoder when the last reference is released. Each decode call plays the decoder, and when the
 * result changes to anything but PAUSED it emits an empty-buffer sample stamped with the end time
 * of the last delivered frame. seekTo, markAsFinished, requestStop and release change the volatile
 * state that both decode and the frame callback read.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.core.media.SimpleAudioSamplesHolder
import com.fenriro.sdk.ve.ext.getBytesPerSample
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue
import com.fenriro.sdk.ve.media.MediaDecoder
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Wrapper for [AudioDecoder] interface
 */
internal class AudioDecodeWorker(
    context: Context,
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    outputFormat: AudioDecoder.Format,
    decodersProvider: AudioDecodeWorkDecodersProvider,
    private val onFrameAvailable: (AudioFrameParams) -> Unit,
) {
    val isStopRequested: Boolean
        get() = _isStopRequested

    val availableBuffers: Int
        get() = _availableBuffers

    @Volatile
    private var _isStopRequested = false

    @Volatile
    private var _availableBuffers = 0

    private val sampleSize: Int = getBytesPerSample(outputFormat.format)

    /**
     * Holds the end time of the latest delivered buffer, not its start, and is used as the
     * timestamp of the empty marker sample that decode emits.
     */
    @Volatile
    private var latestFramePtsSec: Rational = Rational()

    @Volatile
    private var bufferQueueCallback: BufferQueue.Callback? = null

    /**
     * Null until the first decode and again after seekTo, so the next non-PAUSED result is always
     * treated as a change.
     */
    @Volatile
    private var lastDecodeResult: MediaDecoder.PlayResult? = null

    private val frameListener = object : AudioDecoder.FrameListener {
        override fun onAudioBufferDecoded(
            format: AudioDecoder.Format,
            dataIndex: Int,
            data: ByteBuffer,
            presentationTimeSec: Rational,
            samples: Int,
        ) {
            if (samples == 0 || isStopRequested) {
                // Nothing to deliver, give the buffer back to the decoder.
                getCurrentDecoder().releaseBuffer(dataIndex)
            } else {
                data.rewind()
                // Limits the buffer to the decoded bytes: for example, 2 channels, 1024 samples
                // and 2-byte samples give 4096 bytes.
                data.limit(format.channelCount * samples * sampleSize)
                val duration = Rational(samples.toLong(), format.sampleRate.toLong())
                // The duration is samples divided by sample rate, so 1024 samples at 44100 Hz add
                // 1024/44100 s to the start time.
                latestFramePtsSec = presentationTimeSec.plus(duration)
                val frameParams =
                    AudioFrameParams(uuid, FrameData(presentationTimeSec, data, dataIndex))
                onFrameAvailable(frameParams)
            }
        }

        override fun onBufferQueueStatusUpdated(freeBuffers: Int) {
            _availableBuffers = freeBuffers
            bufferQueueCallback?.onBufferQueueStatusUpdated(freeBuffers)
        }
    }

    private val decoders: List<AudioDecoder> =
        decodersProvider.provide(context,
            sourceUri,
            null,
            frameListener,
            outputFormat,
            false)

    private fun decodeInternal(): MediaDecoder.PlayResult {
        // Once FINISHED has been recorded, or a stop has been requested, the decoder is no longer
        // played and FINISHED is reported.
        return if (isStopRequested || lastDecodeResult == MediaDecoder.PlayResult.FINISHED) {
            MediaDecoder.PlayResult.FINISHED
        } else {
            decoders.first().play()
        }
    }

    private fun getCurrentDecoder(): AudioDecoder {
        return decoders.first()
    }

    fun decode(): MediaDecoder.PlayResult {
        val newResult = decodeInternal()
        // Only a transition produces the marker, so repeated identical results, and PAUSED, emit
        // nothing.
        if ((newResult != lastDecodeResult) && (newResult != MediaDecoder.PlayResult.PAUSED)) {
            val sample = SimpleAudioSamplesHolder(
                timestampSec = latestFramePtsSec,
                buffer = ByteBuffer.allocate(0)
            )

            onFrameAvailable(AudioFrameParams(uuid, sample))
        }
        lastDecodeResult = newResult
        return newResult
    }

    fun markAsFinished() {
        lastDecodeResult = MediaDecoder.PlayResult.FINISHED
        decoders.forEach(AudioDecoder::requestStop)
    }

    fun release() {
        // Set [isStopRequested] first so that buffers decoded from now on are
        // released right away instead of being delivered.
        _isStopRequested = true
        decoders.forEach(AudioDecoder::clear)
    }

    fun releaseBuffer(dataIndex: Int) {
        getCurrentDecoder().releaseBuffer(dataIndex)
    }

    fun requestStop() {
        // Repeated calls return here, so the decoders receive requestStop at most once.
        if (_isStopRequested) {
            return
        } else {
            _isStopRequested = true
        }
        decoders.forEach(AudioDecoder::requestStop)
    }

    fun seekTo(frameSec: Rational) {
        lastDecodeResult = null
        // Converts seconds to microseconds, so 1.5 s becomes 1500000.
        getCurrentDecoder().seekTo((frameSec.toDouble() * TimeUnit.SECONDS.toMicros(1)).toLong())
    }

    inner class FrameData(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1),
    ) : AudioSamplesHolder {
        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        override fun release() {
            // Copies share this counter, so the decoder buffer goes back only after the original,
            // every copy and every extra reference have been released.
            if (refCount.decrementAndGet() == 0) {
                releaseBuffer(dataIndex)
            }
        }

        override fun createCopy(
            timestampSec: Rational,
            buffer: ByteBuffer,
        ): FrameData {
            return FrameData(timestampSec, buffer, dataIndex, refCount)
        }
    }

    fun setBufferQueueStatusCallback(callback: BufferQueue.Callback?) {
        bufferQueueCallback = callback
    }
}
