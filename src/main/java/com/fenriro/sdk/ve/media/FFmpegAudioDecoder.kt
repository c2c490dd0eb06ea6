package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.AudioFormat
import android.net.Uri
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.ext.getBytesPerSample
import com.fenriro.sdk.ve.processing.FFmpeg
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Decodes the audio track of a media file with ffmpeg into PCM chunks of outFormat (a channel
 * count or sample rate of -1 keeps the source's). With waitForNewBuffers, decoding waits while all
 * buffers are held by the listener.
 */
internal class FFmpegAudioDecoder(
    private val context: Context,
    private val sourceUri: Uri,
    private val formatListener: AudioDecoder.FormatListener?,
    private val frameListener: AudioDecoder.FrameListener,
    outFormat: AudioDecoder.Format,
    private val waitForNewBuffers: Boolean,
) : AudioDecoder {

    private val format: AudioDecoder.Format = run {
        val track = FFmpegMediaExtractor.getInstance(context, sourceUri, false)
            ?: throw IOException("No audio in $sourceUri")
        track.release()
        AudioDecoder.Format(
            format = outFormat.format,
            channelCount = outFormat.channelCount.takeIf { it > 0 } ?: track.trackFormat.getInteger("channel-count"),
            sampleRate = outFormat.sampleRate.takeIf { it > 0 } ?: track.trackFormat.getInteger("sample-rate")
        )
    }
    private val frameBytes = format.channelCount * getBytesPerSample(format.format)
    private val buffers = List(BUFFERS_COUNT) {
        ByteBuffer.allocateDirect(SAMPLES_PER_BUFFER * frameBytes).order(ByteOrder.nativeOrder())
    }
    private val freeBuffers = ArrayBlockingQueue<Int>(BUFFERS_COUNT).apply { addAll(buffers.indices) }

    @Volatile
    private var positionUs = 0L

    @Volatile
    private var isStopRequested = false

    init {
        formatListener?.onAudioFormatLoaded(format)
    }

    override fun seekTo(frameUs: Long) {
        positionUs = frameUs.coerceAtLeast(0L)
    }

    override fun play(): MediaDecoder.PlayResult {
        isStopRequested = false
        val process = FFmpeg(context).execute(
            arrayOf(
                "-v", "error", "-ss", "${positionUs}us", "-i", FFmpeg.inputPath(context, sourceUri), "-vn",
                "-f", if (format.format == AudioFormat.ENCODING_PCM_FLOAT) "f32le" else "s16le",
                "-ac", format.channelCount.toString(), "-ar", format.sampleRate.toString(), "-"
            )
        )
        return try {
            process.errorStream.close()
            val input = process.inputStream
            val bytes = ByteArray(SAMPLES_PER_BUFFER * frameBytes)
            var decodedFrames = 0L
            val startUs = positionUs
            while (!isStopRequested) {
                var read = 0
                while (read < bytes.size) {
                    val count = input.read(bytes, read, bytes.size - read)
                    if (count < 0) break
                    read += count
                }
                val samples = read / frameBytes
                if (samples == 0) return MediaDecoder.PlayResult.FINISHED
                val index = takeBuffer() ?: break
                val buffer = buffers[index]
                buffer.clear()
                buffer.put(bytes, 0, samples * frameBytes)
                buffer.rewind()
                val ptsSec = Rational(startUs, 1_000_000L) + Rational(decodedFrames, format.sampleRate.toLong())
                decodedFrames += samples
                positionUs = startUs + decodedFrames * 1_000_000L / format.sampleRate
                frameListener.onAudioBufferDecoded(format, index, buffer, ptsSec, samples)
                frameListener.onBufferQueueStatusUpdated(freeBuffers.size)
            }
            // A requested stop ends the decoding like the end of the stream
            MediaDecoder.PlayResult.FINISHED
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot decode $sourceUri", e)
            MediaDecoder.PlayResult.FAILED
        } finally {
            process.destroy()
        }
    }

    private fun takeBuffer(): Int? {
        while (!isStopRequested) {
            freeBuffers.poll(if (waitForNewBuffers) WAIT_MS else 0L, TimeUnit.MILLISECONDS)?.let { return it }
            if (!waitForNewBuffers) return buffers.indices.first()
        }
        return null
    }

    override fun requestStop() {
        isStopRequested = true
    }

    override fun releaseBuffer(index: Int) {
        if (index in buffers.indices && !freeBuffers.contains(index)) freeBuffers.offer(index)
    }

    override fun clear() {
        requestStop()
    }

    private companion object {
        const val TAG = "FFmpegAudioDecoder"
        const val BUFFERS_COUNT = 8
        const val SAMPLES_PER_BUFFER = 1024
        const val WAIT_MS = 20L
    }
}
