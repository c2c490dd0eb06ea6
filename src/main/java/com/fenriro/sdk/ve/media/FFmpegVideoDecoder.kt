/*
 * Plays a video by having ffmpeg print raw yuv420p frames and reading them into three reusable
 * direct buffers. Each frame is tagged with a sample time that the extractor listed once, at
 * construction. play blocks its thread, restarting ffmpeg at each pending seek, until the stream
 * ends, a stop is asked or decoding fails. seekTo and requestStop may run meanwhile: they set
 * volatile fields, and seekTo kills ffmpeg so that a blocked read returns. A buffer index leaves
 * the free queue when it is handed to the frame listener and comes back only through
 * releaseBuffer.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.processing.FFmpeg
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Decodes video frames into 4:2:0 planar buffers with ffmpeg. Each decoded buffer is handed to the
 * frame listener and reused once it is released.
 */
internal class FFmpegVideoDecoder(
    private val context: Context,
    private val sourceUri: Uri,
    private val threads: Int,
    private val frameListener: DecoderOutputBuffer.FrameListener,
    private val formatListener: VideoDecoder.FormatListener,
) : VideoDecoder {

    /**
     * getInstance may return null; construction then throws instead of building a decoder that
     * cannot read.
     */
    private val extractor = FFmpegMediaExtractor.getInstance(context, sourceUri, true)
        ?: throw IOException("Cannot read video $sourceUri")
    /**
     * Lists all sample times at once: the lambda yields the current time and advances, and the
     * first negative time yields null, which ends the sequence. The list keeps the extractor's
     * order and is filtered again at every seek.
     */
    private val timestamps = generateSequence { extractor.sampleTime.takeIf { it >= 0 }.also { extractor.advance() } }.toList()
    private val params: DecodeParams = formatListener.requestDrawParams().let {
        DecodeParams(extractor.trackFormat, it.drawParams, it.drawSize)
    }
    /**
     * Each buffer holds exactly one frame of params.frameSize bytes, and readFrame fills it
     * completely.
     */
    private val buffers = List(BUFFERS_COUNT) { ByteBuffer.allocateDirect(params.frameSize) }
    /**
     * Indices 0, 1 and 2 start free, and the queue never holds more than BUFFERS_COUNT of them.
     */
    private val freeBuffers = ArrayBlockingQueue<Int>(BUFFERS_COUNT).apply { addAll(buffers.indices) }

    /**
     * Pending seek in microseconds, null when there is none; starting at 0 makes the first play
     * decode from the beginning.
     */
    @Volatile
    private var seekPositionUs: Long? = 0L

    @Volatile
    private var isStopRequested = false

    /**
     * The running ffmpeg; destroying it is how a seek, a stop or clear interrupts a blocked read.
     */
    @Volatile
    private var process: Process? = null

    init {
        formatListener.onVideoFormatLoaded(params)
        // Reports the first and last sample times as the range (0..0 for an empty track) and the
        // track's frame rate, or 30 when the format has none.
        formatListener.onMetaReceived(
            LongRange(timestamps.firstOrNull() ?: 0L, timestamps.lastOrNull() ?: 0L),
            extractor.trackFormat.getInteger("frame-rate", 30)
        )
    }

    override fun seekTo(frameUs: Long) {
        // The lock pairs with the read-and-clear in play, so a seek that arrives at that moment is
        // neither lost nor taken twice.
        synchronized(this) { seekPositionUs = frameUs }
        // Killing ffmpeg ends the current read; decodeFrom then sees the pending seek and returns
        // false.
        process?.destroy()
    }

    override fun play(): MediaDecoder.PlayResult {
        // A stop asked before play starts is dropped here.
        isStopRequested = false
        return try {
            while (!isStopRequested) {
                // Takes the pending seek and clears it in one step. With none pending, for example
                // on a second play without seekTo, play returns FINISHED at once.
                val startUs = synchronized(this) { seekPositionUs.also { seekPositionUs = null } }
                    ?: return MediaDecoder.PlayResult.FINISHED
                formatListener.onSeekPerformed(startUs)
                // On false the loop condition decides: a stop ends play, and a new seek restarts
                // decoding.
                if (decodeFrom(startUs)) return MediaDecoder.PlayResult.FINISHED
            }
            // A requested stop ends the decoding like the end of the stream
            MediaDecoder.PlayResult.FINISHED
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot decode $sourceUri", e)
            MediaDecoder.PlayResult.FAILED
        } finally {
            // Leaves no ffmpeg running, whichever way play ends.
            process?.destroy()
            process = null
        }
    }

    /**
     * True when the stream ended, false when it was stopped or a new seek came.
     */
    private fun decodeFrom(startUs: Long): Boolean {
        // Frames are tagged in order with the listed times from startUs on. With times 0, 33333
        // and 66666 and startUs 40000, the first frame read gets 66666. Frames beyond the list are
        // never read.
        val frameTimes = timestamps.filter { it >= startUs }.iterator()
        // The new process replaces and kills any earlier one; -ss takes the start in microseconds,
        // and stdout carries the raw frames.
        val started = FFmpeg(context).execute(
            arrayOf(
                "-v", "error", "-threads", threads.toString(),
                "-ss", "${startUs}us", "-i", FFmpeg.inputPath(context, sourceUri),
                "-f", "rawvideo", "-pix_fmt", "yuv420p", "-"
            )
        ).also { process?.destroy(); process = it }
        started.errorStream.close()
        val input = started.inputStream
        while (frameTimes.hasNext()) {
            var index: Int? = null
            // Waits for a free buffer in WAIT_MS steps, so a stop or a seek is noticed even while
            // the listener holds all three buffers.
            while (index == null) {
                if (isStopRequested || seekPositionUs != null) return false
                index = freeBuffers.poll(WAIT_MS, TimeUnit.MILLISECONDS)
            }
            val buffer = buffers[index]
            // A short or broken read puts the index back in the pool; it counts as the stream's
            // end only when no seek or stop is pending.
            if (!input.readFrame(buffer)) {
                freeBuffers.put(index)
                return seekPositionUs == null && !isStopRequested
            }
            frameListener.onVideoBufferDecoded(params, index, buffer, frameTimes.next(), 0)
        }
        return true
    }

    private fun InputStream.readFrame(buffer: ByteBuffer): Boolean {
        // Reads into a temporary array first, so the buffer only ever receives a whole frame; a
        // partial last frame is dropped.
        val bytes = ByteArray(buffer.capacity())
        var read = 0
        while (read < bytes.size) {
            // A seek or a stop destroys the process, which closes its output: that ends the stream, it is no failure
            val count = try { read(bytes, read, bytes.size - read) } catch (e: IOException) {
                // A read that fails while nothing is pending is a real error; it propagates to
                // play, which reports FAILED.
                if (seekPositionUs == null && !isStopRequested) throw e else -1
            }
            if (count < 0) return false
            read += count
        }
        // Leaves the buffer at position 0 with its limit at capacity for the listener.
        buffer.clear()
        buffer.put(bytes)
        buffer.rewind()
        return true
    }

    override fun requestStop() {
        isStopRequested = true
    }

    override fun releaseBuffer(index: Int) {
        // Unknown indices and indices that are already free are ignored, so a double release
        // cannot put one buffer into the pool twice.
        if (index in buffers.indices && !freeBuffers.contains(index)) freeBuffers.offer(index)
    }

    override fun clear() {
        requestStop()
        process?.destroy()
        extractor.release()
    }

    private companion object {
        const val TAG = "FFmpegVideoDecoder"
        const val BUFFERS_COUNT = 3
        const val WAIT_MS = 20L
    }
}
