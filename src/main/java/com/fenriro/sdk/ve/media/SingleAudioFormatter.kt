/*
 * Pushes audio samples through a native filter graph and hands each converted buffer to a listener
 * as reference-counted samples. addSamples and flush pass data to the native side. The native side
 * answers through the NativeListener callback with a buffer index, the data and a rational
 * timestamp. The callback records how far output has progressed and wraps the buffer in
 * OutputSamples. A buffer is returned to the native side once the count shared by its holders
 * drops to zero. The native library is loaded in the companion initializer.
 */
package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import androidx.annotation.Keep
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.ve.ext.TimeUtils
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

internal class SingleAudioFormatter(
    val uuid: ParcelUuid,
    private val inFormat: AudioDecoder.Format = AudioDecoder.Format.DEFAULT,
    filterGraph: String,
    waitForNewBuffers: Boolean = false,
    bufferQueue: BufferQueue,
    private val frameListener: (AudioFrameParams) -> Unit,
) {
    /**
     * Time in seconds where the most recently converted buffer ends. It is written by the native
     * callback and is volatile so readers see the latest write.
     */
    @Volatile
    var lastProcessedTimestamp: Rational = Rational()
        private set

    /**
     * Bytes per interleaved sample frame, found as channel count times bytes per sample; for
     * example, 2 channels at 2 bytes give 4.
     */
    private val sizePerSample: Int = inFormat.channelCount * TimeUtils.getBytesPerSample(inFormat.format)

    private val nativeCallback = object : NativeListener {

        override fun onAudioBufferConverted(
            dataIndex: Int,
            data: ByteBuffer,
            presentationTimeSecNum: Long,
            presentationTimeSecDen: Long,
            samples: Int
        ) {
            data.rewind()
            // Limits the view to the converted bytes, samples times sizePerSample; for example,
            // 1024 samples at 4 bytes give 4096.
            data.limit(samples * sizePerSample)
            val sampleBuffer = OutputSamples(Rational(presentationTimeSecNum, presentationTimeSecDen), data, dataIndex)
            sampleBuffer.also {
                // Buffer duration in seconds is bytes over bytes-per-frame times sample rate; for
                // example, 4096 bytes at 4 bytes and 48000 Hz gives 4096/192000, which is
                // 1024/48000 s.
                val newLimitSec = Rational(it.buffer.limit().toLong(), sizePerSample.toLong() * inFormat.sampleRate)
                lastProcessedTimestamp = it.timestampSec + newLimitSec
                frameListener.invoke(AudioFrameParams(uuid, sampleBuffer))
            }
        }
    }

    /**
     * Declared after nativeCallback and sizePerSample, because property initializers run in order
     * and both must exist here.
     */
    private val nativeHandle = nativeInit(inFormat, filterGraph, waitForNewBuffers, nativeCallback, bufferQueue.nativeHandle)

    /**
     * A null or zero-capacity holder is sent as a null buffer with count 0 and timestamp 0/1.
     * Otherwise, the sample count is the remaining bytes divided by sizePerSample.
     */
    fun addSamples(data: AudioSamplesHolder?): ConvertResult = ConvertResult.from(
        if (data != null && data.buffer.capacity() > 0) {
            nativeAdd(
                handle = nativeHandle,
                data.buffer,
                data.buffer.position(),
                data.buffer.remaining() / sizePerSample,
                data.timestampSec.num,
                data.timestampSec.den
            )
        } else {
            nativeAdd(nativeHandle, null, 0, 0, 0, 1)
        }
    )

    fun clear() {
        nativeClear(nativeHandle)
    }

    fun flush() = ConvertResult.from(nativeFlush(nativeHandle))

    @Keep
    interface NativeListener {
        fun onAudioBufferConverted(
            dataIndex: Int,
            data: ByteBuffer,
            presentationTimeSecNum: Long,
            presentationTimeSecDen: Long,
            samples: Int
        )
    }

    internal enum class ConvertResult {
        SUCCESS,
        RETRY_LATER,
        FAILED,
        FINISHED;

        internal companion object {
            /**
             * Maps native return codes to results; any other code throws IllegalArgumentException.
             */
            fun from(code: Int): ConvertResult = when (code) {
                CODE_FINISH -> FINISHED
                CODE_SUCCESS -> SUCCESS
                CODE_FAILED -> FAILED
                CODE_RETRY_LATER -> RETRY_LATER
                else -> throw IllegalArgumentException("Not supported type")
            }
        }
    }

    inner class OutputSamples(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val dataIndex: Int,
        private val refCount: AtomicInteger = AtomicInteger(1)
    ) : AudioSamplesHolder {
        /**
         * Each new reference raises the shared count, so the native buffer stays held until that
         * reference is released too.
         */
        override fun createNewReference(): AudioSamplesHolder {
            refCount.incrementAndGet()
            return super.createNewReference()
        }

        override fun release() {
            // The native buffer is released when the count shared by this holder, its references
            // and its copies reaches zero.
            if (refCount.decrementAndGet() == 0) {
                nativeReleaseBuffer(nativeHandle, dataIndex)
            }
        }

        /**
         * A copy shares dataIndex and refCount without incrementing the count.
         */
        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): OutputSamples {
            return OutputSamples(timestampSec, buffer, dataIndex, refCount)
        }
    }

    private external fun nativeInit(outFormat: AudioDecoder.Format, filterGraph: String, waitForNewBuffers: Boolean, nativeCallback: NativeListener, bufferQueueHandler: Long): Long
    private external fun nativeAdd(handle: Long, inSamples: ByteBuffer?, offset: Int, sampleCount: Int, ptsNum: Long, ptsDen: Long): Int
    private external fun nativeReleaseBuffer(handle: Long, bufferIndex: Int)
    private external fun nativeFlush(handle: Long): Int
    private external fun nativeClear(handle: Long)

    companion object {
        private const val CODE_FINISH = 0
        private const val CODE_SUCCESS = 1
        private const val CODE_FAILED = 2
        private const val CODE_RETRY_LATER = 3

        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
