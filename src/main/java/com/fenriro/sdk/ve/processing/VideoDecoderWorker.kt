/*
 * Wraps one video decoder for a single recorded range and forwards each decoded frame, seek,
 * finish or error to a Callback. Building the worker picks texture or byte-buffer output, reports
 * that choice through onInitialized, creates the decoder and seeks it to the range start in
 * microseconds (for example, 1500 ms becomes 1500000 µs). decode() then runs the decoder's play()
 * and reports how it ended, while requestStop, seekTo, releaseBuffer and updateVideoRange steer it
 * through volatile state. dispose() detaches the frame listener, unlocks the surface, clears the
 * decoder and hands the surface resources to the caller.
 */
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.MediaDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.ranges.LongRange

internal class VideoDecoderWorker(
    context: Context,
    videoDecoderFactory: VideoDecoderFactory,
    private val surfaceLockFactory: () -> DecoderOutputSurface.SurfaceOutputLock,
    drawSize: Size,
    videoRange: VideoRecordRange,
    val callback: Callback,
    drawThreadHandler: Handler?
) {
    /**
     * Drawn from a shared AtomicInteger, so each worker gets a distinct, increasing value starting
     * at 1; equals, hashCode and the log lines rely on it.
     */
    val id: Int = idGenerator.incrementAndGet()

    @Volatile
    var videoRange: VideoRecordRange = videoRange
        private set

    @Volatile
    var videoRangeTimestampsUs: LongRange = LongRange.EMPTY
        private set

    /**
     * Set only in onVideoFormatLoaded. The texture frame listener reads it, and updateVideoRange
     * checks isInitialized before touching it.
     */
    private lateinit var decodeParams: DecodeParams

    @Volatile
    var isStopRequested: Boolean = false
        private set

    @Volatile
    var latestSeekPositionUs: Long = 0
        private set
    /**
     * Non-null only when texture output was chosen. It must be declared above videoDecoder,
     * because selectDecoderSurfaceOutput assigns it during that initializer, and a later
     * initializer would reset it to null.
     */
    private var resourcesToClear: ResourcesToClear? = null

    private val videoDecoder: VideoDecoder = run {
        val formatListener = object : VideoDecoder.FormatListener {
            // Reads the current videoRange on each request, so a range passed to updateVideoRange
            // is used for later requests.
            override fun requestDrawParams(): VideoDecoder.FormatListener.FormatDrawParams {
                return VideoDecoder.FormatListener.FormatDrawParams(
                    this@VideoDecoderWorker.videoRange.drawParams,
                    drawSize
                )
            }

            override fun onVideoFormatLoaded(params: DecodeParams) {
                this@VideoDecoderWorker.decodeParams = params
                val currentRange = this@VideoDecoderWorker.videoRange
                // Rotation is applied before the draw params, which is the same order
                // updateVideoRange uses.
                params.applyExternalRotate(currentRange.rotation.angle)
                params.setDrawParams(currentRange.drawParams)
            }

            override fun onMetaReceived(rangeUs: LongRange, frameRate: Int) {
                videoRangeTimestampsUs = rangeUs
            }

            override fun onSeekPerformed(ptsUs: Long) {
                callback.onDataAvailable(
                    this@VideoDecoderWorker,
                    DecodedData.SeekPerformed(ptsUs)
                )
            }
        }

        // Select decoder output based on constraints
        val preferableDecoderOutput = getPreferableDecoderOutput(drawThreadHandler)
        // Runs inside the constructor before the decoder exists, so the callback must not call
        // back into this worker yet.
        callback.onInitialized(preferableDecoderOutput)
        SdkLogger.debug(TAG, "Select output: $preferableDecoderOutput")

        videoDecoderFactory.getVideoDecoder(
            context = context,
            videoSource = videoRange.sourceUri,
            decoderOutput = preferableDecoderOutput,
            formatListener = formatListener,
        )
    }.also {
        // Start decoding from given video range
        it.seekTo(CoreTimeUtils.milli2micro(videoRange.playFromMs))
    }

    private fun getPreferableDecoderOutput(drawThreadHandler: Handler?): DecoderOutputConfig {
        // Asked only once, at construction; the output kind cannot change for this worker
        // afterwards.
        return if (callback.useTextureOutput()) {
            selectDecoderSurfaceOutput(drawThreadHandler)
        } else {
            selectDecoderBufferOutput()
        }
    }

    private fun selectDecoderBufferOutput(): DecoderOutputBuffer {
        return DecoderOutputBuffer(
            object : DecoderOutputBuffer.FrameListener {
                override fun onVideoBufferDecoded(
                    params: DecodeParams,
                    dataIndex: Int,
                    data: ByteBuffer,
                    presentationTimeUs: Long,
                    flags: Int
                ) {
                    val buffer = DecodedData.Buffer(
                        decodeParams = params,
                        dataIndex = dataIndex,
                        byteBuffer = data,
                        timestampUs = presentationTimeUs,
                        flags = flags,
                    )
                    // The buffer carries dataIndex, and the consumer returns it to the decoder
                    // through releaseBuffer.
                    callback.onDataAvailable(this@VideoDecoderWorker, buffer)
                }
            }
        )
    }

    private fun selectDecoderSurfaceOutput(drawThreadHandler: Handler?): DecoderOutputSurface {
        // The decoder renders into a Surface that wraps a SurfaceTexture bound to this external
        // texture id.
        val texture = BnBGLUtils.createExternalTextureObject()
        val surfaceTexture = SurfaceTexture(texture)
        val surfaceLock = this@VideoDecoderWorker.surfaceLockFactory.invoke()
        val timestampRetriever = DecoderOutputSurface.TimestampRetriever()

        // Frames are delivered on drawThreadHandler when it is provided;
        // the texture image is updated only in that case.
        surfaceTexture.setOnFrameAvailableListener(
            { surfaceTexAvailable ->
                if (drawThreadHandler != null) {
                    surfaceTexAvailable.updateTexImage()
                }
                // Takes the presentation time recorded by the decoder output's retriever for the
                // most recent frame.
                val presentationTimestamp = timestampRetriever.latestFrameTimestampUs
                callback.onDataAvailable(
                    this,
                    DecodedData.Texture(
                        texture = texture,
                        surfaceTexture = surfaceTexAvailable,
                        surfaceLock = surfaceLock,
                        presentationTimeUs = presentationTimestamp,
                        decodeParams = decodeParams,
                    )
                )

                // Runs only after onDataAvailable returns, so the consumer has handled the frame
                // before the lock is notified.
                surfaceLock.onFrameReceived()
            },
            drawThreadHandler
        )

        val surface = Surface(surfaceTexture)
        // Save resources so that dispose() can hand them over for clearing.
        resourcesToClear = ResourcesToClear(
            texture = texture,
            surfaceTexture = surfaceTexture,
            surfaceLock = surfaceLock,
            surface = surface,
        )
        return DecoderOutputSurface(
            surface = surface,
            outputSurfaceLock = surfaceLock,
            decoderOutputTimestampRetriever = timestampRetriever
        )
    }

    /**
     * Clears the decoder and returns the surface resources that the caller must release.
     */
    fun dispose(): ResourcesToClear? {
        SdkLogger.debug(TAG, "Dispose $id")
        val resources = resourcesToClear
        // Clearing the field makes a second dispose() return null and skip the unlock, although
        // videoDecoder.clear() still runs again.
        resourcesToClear = null

        // Detach the frame listener and unlock the surface before clearing the decoder.
        resources?.surfaceTexture?.setOnFrameAvailableListener(null)
        resources?.surfaceLock?.unlock()

        videoDecoder.clear()

        return resources
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VideoDecoderWorker

        // Identity rests on id alone, so two workers are equal only if they are the same instance.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    fun decode() {
        isStopRequested = false
        SdkLogger.debug(TAG, "Start decoding $id")
        // Returns only when the decoder's playback ends; only after that is the outcome sent to
        // the callback.
        val result = videoDecoder.play()
        SdkLogger.debug(TAG, "Finish decoding $id - $result")

        // Every result other than FINISHED, whatever the cause, is reported as an Error that wraps
        // an IOException.
        val decodedData = when (result) {
            MediaDecoder.PlayResult.FINISHED -> DecodedData.Finish
            else -> DecodedData.Error(IOException("Cant decode"))
        }
        callback.onDataAvailable(
            this@VideoDecoderWorker,
            decodedData
        )
    }

    fun requestStop() {
        SdkLogger.debug(TAG, "Stop requested $id")
        isStopRequested = true
        // The flag is set before the decoder is asked to stop, so readers of isStopRequested
        // already see true while the stop is under way.
        videoDecoder.requestStop()
    }

    fun releaseBuffer(dataIndex: Int) {
        videoDecoder.releaseBuffer(dataIndex)
    }

    fun seekTo(presentationTimestampUs: Long) {
        this.videoDecoder.seekTo(presentationTimestampUs)
        // Recorded after the decoder call, so readers can briefly see the previous position while
        // the seek is requested.
        this.latestSeekPositionUs = presentationTimestampUs
    }

    override fun toString(): String {
        return "DecoderWorker(id=$id)"
    }

    /**
     * Updates the video range and reapplies rotation and draw params once the format is loaded.
     */
    fun updateVideoRange(newRange: VideoRecordRange) {
        videoRange = newRange
        // Before the format has loaded, only videoRange is stored; onVideoFormatLoaded applies it
        // later from the same field.
        if (this::decodeParams.isInitialized) {
            decodeParams.apply {
                applyExternalRotate(newRange.rotation.angle)
                setDrawParams(newRange.drawParams)
            }
        }
    }

    interface Callback {

        /**
         * Returns true to decode into a texture instead of byte buffers.
         */
        fun useTextureOutput(): Boolean

        /**
         * Called when the decoder output has been selected.
         */
        fun onInitialized(selectedOutput: DecoderOutputConfig) {}

        /**
         * Called when new decoded data has been produced.
         */
        fun onDataAvailable(decoderWorker: VideoDecoderWorker, data: DecodedData)
    }

    /**
     * Returned by dispose() for texture output. The caller releases the GL texture id, the
     * SurfaceTexture and the Surface.
     */
    data class ResourcesToClear(
        val texture: Int,
        val surfaceTexture: SurfaceTexture,
        val surfaceLock: DecoderOutputSurface.SurfaceOutputLock,
        val surface: Surface
    )

    companion object {
        private const val TAG = "VideoDecoderWorker"
        /**
         * Shared by every worker in the process, so ids stay unique across instances.
         */
        private val idGenerator = java.util.concurrent.atomic.AtomicInteger()
    }
}
