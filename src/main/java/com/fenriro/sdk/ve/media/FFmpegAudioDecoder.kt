/*
 * FFmpegMediaExtractor is used only to learn the source's audio format, which fixes the output
 * format and the buffer pool at construction. Each play starts an ffmpeg process at positionUs and
 * reads its raw PCM stdout in chunks of 1024 frames, through PeaksStream when the rate is lowered
 * for peaks. Each chunk is copied into a free pooled buffer and handed to the frame listener. The
 * listener must return each buffer through releaseBuffer, and every take and return is reported as
 * a free-buffer count. seekTo and requestStop only set volatile fields that the next play or the
 * loop reads.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.AudioFormat
import android.net.Uri
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.ext.getBytesPerSample
import com.fenriro.sdk.ve.processing.FFmpeg
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Decodes the audio track of a media file with ffmpeg into PCM chunks of outFormat (a channel
 * count or sample rate of -1 keeps the source's). With waitForNewBuffers, decoding waits while all
 * buffers are held by the listener; without, it pauses until one is released.
 */
internal class FFmpegAudioDecoder(
    private val context: Context,
    private val sourceUri: Uri,
    private val formatListener: AudioDecoder.FormatListener?,
    private val frameListener: AudioDecoder.FrameListener,
    outFormat: AudioDecoder.Format,
    private val waitForNewBuffers: Boolean,
) : AudioDecoder {

    private val sourceSampleRate: Int
    private val format: AudioDecoder.Format

    init {
        val track = FFmpegMediaExtractor.getInstance(context, sourceUri, false)
            ?: throw IOException("No audio in $sourceUri")
        // The extractor is released at once; only its trackFormat, which stays readable
        // afterwards, is used.
        track.release()
        sourceSampleRate = track.trackFormat.getInteger("sample-rate")
        // A non-positive requested value falls back to the source's: for example, channelCount -1
        // from a stereo file gives 2.
        format = AudioDecoder.Format(
            format = outFormat.format,
            channelCount = outFormat.channelCount.takeIf { it > 0 } ?: track.trackFormat.getInteger("channel-count"),
            sampleRate = outFormat.sampleRate.takeIf { it > 0 } ?: sourceSampleRate
        )
    }

    /**
     * A 16-bit rate below the source's (the reduced decode of a waveform) is made from the peak of each
     * block of source samples: resampling would filter out every sound above half the lower rate.
     */
    private val reducesPeaks = format.sampleRate < sourceSampleRate && format.format == AudioFormat.ENCODING_PCM_16BIT
    /**
     * Bytes per frame, one sample of every channel; each pooled buffer holds SAMPLES_PER_BUFFER
     * such frames.
     */
    private val frameBytes = format.channelCount * getBytesPerSample(format.format)
    private val buffers = List(BUFFERS_COUNT) {
        ByteBuffer.allocateDirect(SAMPLES_PER_BUFFER * frameBytes).order(ByteOrder.nativeOrder())
    }
    /**
     * Holds the indices of buffers not held by the listener; takeBuffer removes them and
     * releaseBuffer returns them.
     */
    private val freeBuffers = ArrayBlockingQueue<Int>(BUFFERS_COUNT).apply { addAll(buffers.indices) }

    @Volatile
    private var positionUs = 0L

    @Volatile
    private var isStopRequested = false

    /**
     * This runs after buffers and freeBuffers are initialized because of declaration order, so the
     * first report is the full count of 8.
     */
    init {
        formatListener?.onAudioFormatLoaded(format)
        frameListener.onBufferQueueStatusUpdated(freeBuffers.size)
    }

    override fun seekTo(frameUs: Long) {
        positionUs = frameUs.coerceAtLeast(0L)
    }

    override fun play(): MediaDecoder.PlayResult {
        isStopRequested = false
        // In non-waiting mode no process is started when nothing is free.
        if (!waitForNewBuffers && freeBuffers.isEmpty()) return MediaDecoder.PlayResult.PAUSED
        // Raw little-endian PCM goes to stdout. With reducesPeaks, ffmpeg keeps the source rate
        // and PeaksStream lowers it, so the filtering resampler is never involved.
        val process = FFmpeg(context).execute(
            arrayOf(
                "-v", "error", "-ss", "${positionUs}us", "-i", FFmpeg.inputPath(context, sourceUri), "-vn",
                "-f", if (format.format == AudioFormat.ENCODING_PCM_FLOAT) "f32le" else "s16le",
                "-ac", format.channelCount.toString(),
                "-ar", (if (reducesPeaks) sourceSampleRate else format.sampleRate).toString(), "-"
            )
        )
        return try {
            process.errorStream.close()
            val input = if (reducesPeaks) {
                PeaksStream(process.inputStream, format.channelCount, sourceSampleRate, format.sampleRate)
            } else {
                process.inputStream
            }
            val bytes = ByteArray(SAMPLES_PER_BUFFER * frameBytes)
            var decodedFrames = 0L
            val startUs = positionUs
            while (!isStopRequested) {
                var read = 0
                // The loop fills the whole chunk unless the stream ends, so a short read happens
                // only at the end.
                while (read < bytes.size) {
                    val count = input.read(bytes, read, bytes.size - read)
                    if (count < 0) break
                    read += count
                }
                // A trailing partial frame is dropped.
                val samples = read / frameBytes
                if (samples == 0) return MediaDecoder.PlayResult.FINISHED
                // Without a buffer the chunk just read is discarded. positionUs has not moved past
                // it, so the next play restarts ffmpeg at that chunk.
                val index = takeBuffer() ?: break
                val buffer = buffers[index]
                buffer.clear()
                buffer.put(bytes, 0, samples * frameBytes)
                buffer.rewind()
                // The timestamp is counted in output frames at the output rate, which PeaksStream
                // also emits at. For example, startUs 1_000_000, 2048 decoded frames and a rate of
                // 1000 give 1 + 2.048 = 3.048 s.
                val ptsSec = Rational(startUs, 1_000_000L) + Rational(decodedFrames, format.sampleRate.toLong())
                decodedFrames += samples
                // The position is recomputed from startUs rather than accumulated, so truncation
                // in the integer division does not build up across chunks.
                positionUs = startUs + decodedFrames * 1_000_000L / format.sampleRate
                frameListener.onAudioBufferDecoded(format, index, buffer, ptsSec, samples)
                reportFreeBuffers()
            }
            // A requested stop ends the decoding like the end of the stream; without a free buffer it pauses
            if (isStopRequested) MediaDecoder.PlayResult.FINISHED else MediaDecoder.PlayResult.PAUSED
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot decode $sourceUri", e)
            MediaDecoder.PlayResult.FAILED
        } finally {
            // finally destroys ffmpeg on every exit, including the FINISHED return inside the
            // loop.
            process.destroy()
        }
    }

    private fun takeBuffer(): Int? {
        while (!isStopRequested) {
            // Waiting mode polls in 20 ms slices, so a stop request is noticed within about 20 ms;
            // non-waiting mode tries once.
            freeBuffers.poll(if (waitForNewBuffers) WAIT_MS else 0L, TimeUnit.MILLISECONDS)?.let { return it }
            if (!waitForNewBuffers) return null
        }
        return null
    }

    override fun requestStop() {
        isStopRequested = true
    }

    override fun releaseBuffer(index: Int) {
        // Out-of-range or already-free indices are ignored, so a double release cannot queue the
        // same buffer twice; the count is reported either way.
        if (index in buffers.indices && !freeBuffers.contains(index)) freeBuffers.offer(index)
        reportFreeBuffers()
    }

    /** Reports in turn, so the last report the listener gets is the current count. */
    private fun reportFreeBuffers() = synchronized(freeBuffers) { frameListener.onBufferQueueStatusUpdated(freeBuffers.size) }

    override fun clear() {
        // There is nothing to free here: the buffers are heap-managed, and the process is
        // destroyed when play exits.
        requestStop()
    }

    private companion object {
        const val TAG = "FFmpegAudioDecoder"
        const val BUFFERS_COUNT = 8
        const val SAMPLES_PER_BUFFER = 1024
        const val WAIT_MS = 20L
    }
}

/**
 * 16-bit PCM at [toRate] from 16-bit PCM at the higher [fromRate]: each frame holds the peak level of
 * every channel over its block of source frames.
 */
private class PeaksStream(
    source: InputStream,
    private val channels: Int,
    private val fromRate: Int,
    private val toRate: Int,
) : InputStream() {

    /**
     * Buffered because samples are read one byte at a time.
     */
    private val input = BufferedInputStream(source)
    private val frame = ByteArray(channels * 2)
    /**
     * Starting at frame.size makes the first read build a frame.
     */
    private var framePosition = frame.size
    private var sourceFrames = 0L
    private var frames = 0L

    override fun read(): Int {
        if (framePosition == frame.size && !readFrame()) return -1
        return frame[framePosition++].toInt() and 0xFF
    }

    private fun readFrame(): Boolean {
        // This is the ceiling of (frames+1)·fromRate/toRate. At 44100 to 1000, frame 0 ends at
        // source frame 45 and frame 1 at 89, so blocks hold 45, then 44 source frames.
        val blockEnd = ((frames + 1) * fromRate + toRate - 1) / toRate
        val peaks = IntArray(channels)
        var read = 0
        while (sourceFrames < blockEnd) {
            for (channel in 0 until channels) {
                val low = input.read()
                val high = input.read()
                // A block cut short by end of input still yields a frame if at least one whole
                // source frame was read into it; otherwise -1 ends the stream.
                if (high < 0) return read > 0 && emit(peaks)
                // The sample is little-endian signed; its absolute value is kept, so abs(-32768)
                // gives 32768 here.
                peaks[channel] = maxOf(peaks[channel], abs(((high shl 8) or low).toShort().toInt()))
            }
            sourceFrames++
            read++
        }
        return emit(peaks)
    }

    private fun emit(peaks: IntArray): Boolean {
        peaks.forEachIndexed { channel, peak ->
            val value = minOf(peak, Short.MAX_VALUE.toInt())
            // Written low byte first to match the s16le input.
            frame[channel * 2] = value.toByte()
            frame[channel * 2 + 1] = (value shr 8).toByte()
        }
        framePosition = 0
        frames++
        return true
    }
}
