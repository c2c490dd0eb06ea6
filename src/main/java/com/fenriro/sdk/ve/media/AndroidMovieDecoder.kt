/*
 * getVideoDecoder opens a MediaExtractor on the uri and selects its first video track. It then
 * builds the decoder, whose constructor configures a MediaCodec onto the output surface, reports
 * draw params and metadata to the listener, and starts the codec. play runs the feed/drain loop on
 * the caller's thread until end of stream, a stop request, or an exception. seekTo and requestStop
 * can come from other threads: they only set the volatile or synchronized fields that the loop
 * reads at the top of each pass. clear stops the codec and releases the codec and the extractor.
 * Any failure while building returns FailedDecoder, whose play reports FAILED.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.ext.SdkLogger

/**
 * Decodes video with MediaCodec into the surface of a [DecoderOutputSurface]. Before each frame is
 * rendered the surface lock is taken; the consumer unlocks it once the frame is drawn.
 */
internal class AndroidMovieDecoder private constructor(
    private val extractor: MediaExtractor,
    private val format: MediaFormat,
    private val output: DecoderOutputSurface,
    private val formatListener: VideoDecoder.FormatListener,
) : VideoDecoder {

    /**
     * If configure throws, the codec is released before the exception leaves the constructor; no
     * object exists that could release it later.
     */
    private val codec = MediaCodec.createDecoderByType(requireNotNull(format.getString(MediaFormat.KEY_MIME))).apply {
        try {
            configure(format, output.surface, null, 0)
        } catch (e: Exception) {
            release()
            throw e
        }
    }

    @Volatile
    private var isStopRequested = false

    @Volatile
    private var pendingSeekUs: Long? = null

    /**
     * This runs after the codec initializer above because of declaration order, so codec is
     * already configured here.
     */
    init {
        try {
            formatListener.requestDrawParams().let {
                formatListener.onVideoFormatLoaded(DecodeParams(format, it.drawParams, it.drawSize))
            }
            formatListener.onMetaReceived(LongRange(0L, format.getLong(MediaFormat.KEY_DURATION)), format.getInteger(MediaFormat.KEY_FRAME_RATE, 30))
            codec.start()
        } catch (e: Exception) {
            // The extractor is not released here; getVideoDecoder's inner catch releases it when
            // this exception reaches it.
            codec.release()
            throw e
        }
    }

    override fun seekTo(frameUs: Long) {
        synchronized(this) { pendingSeekUs = frameUs }
    }

    override fun play(): MediaDecoder.PlayResult {
        isStopRequested = false
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        return try {
            while (!isStopRequested) {
                // The pending seek is read and cleared under the same lock seekTo uses, so each
                // request is applied once. If several seeks arrive between passes, only the latest
                // one is applied.
                synchronized(this) { pendingSeekUs.also { pendingSeekUs = null } }?.let { seekUs ->
                    extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                    // flush discards input and output queued for the old position. An
                    // end-of-stream flag already queued is dropped with them, which is why
                    // inputDone is reset and feeding resumes.
                    codec.flush()
                    inputDone = false
                    formatListener.onSeekPerformed(seekUs)
                }
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(requireNotNull(codec.getInputBuffer(inIndex)), 0)
                        // readSampleData returns a negative size past the last sample; an empty
                        // buffer flagged end of stream tells the codec to drain.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // Output is drained on every pass, even after input is done, until the
                // end-of-stream buffer comes out.
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex >= 0) {
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        codec.releaseOutputBuffer(outIndex, false)
                        return MediaDecoder.PlayResult.FINISHED
                    }
                    // The timestamp is stored while the lock is held and before rendering, so the
                    // consumer reads the time of the frame that reaches the surface.
                    output.outputSurfaceLock.lock()
                    try {
                        output.decoderOutputTimestampRetriever.latestFrameTimestampUs = info.presentationTimeUs
                        codec.releaseOutputBuffer(outIndex, info.size > 0)
                    } catch (e: Exception) {
                        output.outputSurfaceLock.unlock()
                        throw e
                    }
                    // A buffer with data is rendered, and the loop blocks until the consumer has
                    // received the frame. An empty buffer renders nothing, so the lock is unlocked
                    // at once.
                    if (info.size > 0) output.outputSurfaceLock.awaitFrameReceive() else output.outputSurfaceLock.unlock()
                }
            }
            // A requested stop ends the decoding like the end of the stream
            MediaDecoder.PlayResult.FINISHED
        } catch (e: Exception) {
            // Any exception, including one from a listener or from the lock, becomes FAILED. The
            // codec stays allocated until clear.
            SdkLogger.warning(TAG, "Decoding failed", e)
            MediaDecoder.PlayResult.FAILED
        }
    }

    override fun requestStop() {
        // This only sets the flag. The loop checks it at the top of each pass, so the current
        // pass, including any wait for the consumer, finishes first.
        isStopRequested = true
    }

    override fun releaseBuffer(index: Int) {
        // Frames go to the surface; there are no buffers to give back.
    }

    override fun clear() {
        requestStop()
        // runCatching lets the codec and the extractor still be released when stop throws.
        runCatching { codec.stop() }
        codec.release()
        extractor.release()
    }

    companion object {
        private const val TAG = "AndroidMovieDecoder"
        /**
         * Dequeue timeout in microseconds, so each dequeue waits at most 10 ms.
         */
        private const val TIMEOUT_US = 10_000L

        @JvmStatic
        fun getVideoDecoder(
            context: Context,
            sourceUri: Uri,
            output: DecoderOutputSurface,
            formatListener: VideoDecoder.FormatListener
        ): VideoDecoder = try {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(context, sourceUri, null)
                // first throws NoSuchElementException when no track has a video MIME; the catches
                // below release the extractor and return FailedDecoder.
                val track = (0 until extractor.trackCount).first {
                    extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
                }
                extractor.selectTrack(track)
                AndroidMovieDecoder(extractor, extractor.getTrackFormat(track), output, formatListener)
            } catch (e: Exception) {
                // A failure here, including one thrown by the constructor, leaves the extractor
                // with no owner, so it is released before rethrowing.
                extractor.release()
                throw e
            }
        } catch (e: Exception) {
            // No decoder for this source: playing fails, so the caller can fall back to buffers
            SdkLogger.warning(TAG, "Cannot decode $sourceUri to a surface", e)
            FailedDecoder
        }

        /**
         * Stateless and shared by every failed source: all calls do nothing and play always
         * reports FAILED.
         */
        private object FailedDecoder : VideoDecoder {
            override fun seekTo(frameUs: Long) {}
            override fun play() = MediaDecoder.PlayResult.FAILED
            override fun requestStop() {}
            override fun releaseBuffer(index: Int) {}
            override fun clear() {}
        }
    }
}
