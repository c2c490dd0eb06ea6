/*
 * Exports one video range in two threads. The decoder's play loop runs on decodeThread, while the
 * calling thread takes decoded frames from a two-slot queue, uploads them into textures and draws
 * them with effects into the encoder. The queue is the only link between the threads: the decoder
 * side blocks while two frames wait, and the drawing side polls every 20 ms so it can notice a
 * stop. Frames map to range positions by subtracting playFromMs, and decoding is asked to stop
 * once a frame passes the range's end.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.MediaDecoder
import com.fenriro.sdk.ve.media.MediaGLUtils
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Exports a video range: decodes its frames into buffers on decodeThread and draws each one, with
 * effects, into the encoder on the export thread.
 */
internal class VideoExportWork(
    private val context: Context,
    private val videoDecoderFactory: VideoDecoderFactory,
    exportParams: ExportParams,
    videoIndex: Int,
    timeOffset: Long,
    drawer: GLEffectsDrawer,
    encodingBundle: EncodingBundle,
    speedTimes: LongArray,
    speedData: FloatArray,
    private val video: VideoRecordRange,
    private val useFallbackDecoder: Boolean,
    private val decodeThread: ExecutorService,
) : BaseExportWork(exportParams, videoIndex, timeOffset, drawer, encodingBundle, speedTimes, speedData) {

    /**
     * One decoded frame: its format, the decoder buffer index to hand back, the buffer itself and
     * its presentation time in microseconds.
     */
    private class Frame(val params: DecodeParams, val index: Int, val data: ByteBuffer, val timeUs: Long)

    /**
     * Capacity 2 limits how far decoding can run ahead of drawing.
     */
    private val frames = java.util.concurrent.LinkedBlockingQueue<Frame>(2)
    /**
     * Kept so stop() can ask the running decoder to stop.
     */
    private var decoder: VideoDecoder? = null

    override fun decode(listener: OnProcessedPositionListener) {
        // Three texture names, filled when the first in-range frame arrives.
        val textures = IntArray(3)
        // Only requestDrawParams matters here: it gives the decoder this range's draw params and
        // the export frame size. The other callbacks are ignored.
        val formatListener = object : VideoDecoder.FormatListener {
            override fun onVideoFormatLoaded(params: DecodeParams) {}
            override fun onSeekPerformed(ptsUs: Long) {}
            override fun onMetaReceived(rangeUs: LongRange, frameRate: Int) {}
            override fun requestDrawParams() =
                VideoDecoder.FormatListener.FormatDrawParams(video.drawParams, exportParams.size)
        }
        // put blocks while both queue slots are taken, holding decoding back until a frame has
        // been drawn.
        val output = DecoderOutputBuffer(object : DecoderOutputBuffer.FrameListener {
            override fun onVideoBufferDecoded(params: DecodeParams, dataIndex: Int, data: ByteBuffer, presentationTimeUs: Long, flags: Int) {
                frames.put(Frame(params, dataIndex, data, presentationTimeUs))
            }
        })
        val videoDecoder = videoDecoderFactory.getVideoDecoder(context, video.sourceUri, output, formatListener).also { decoder = it }
        // The seek comes before play so decoding starts at the range's start; playFromMs is
        // converted to microseconds.
        videoDecoder.seekTo(TimeUnit.MILLISECONDS.toMicros(video.playFromMs))
        // play runs until it ends or requestStop is called. Its Future tells the loop below when
        // no more frames can come.
        val result = decodeThread.submit<MediaDecoder.PlayResult> { videoDecoder.play() }
        val viewport = GlViewport(exportParams.size)
        var texturesReady = false
        // Keeps going until stopped, or until play has returned and every queued frame is handled.
        // Checking the queue as well keeps the last frames from being lost.
        while (!isStopped && !(result.isDone && frames.isEmpty())) {
            // A timed poll lets the loop recheck the stop flag and the Future every 20 ms.
            val frame = frames.poll(POLL_MS, TimeUnit.MILLISECONDS) ?: continue
            // Example: playFromMs 1000 and a frame at 1,500,000 us give position 500. Frames
            // before playFromMs give negative positions and are skipped without drawing.
            val positionMs = (TimeUnit.MICROSECONDS.toMillis(frame.timeUs) - video.playFromMs).toInt()
            // A frame past the last millisecond of the range asks the decoder to stop, and its
            // buffer is still released below.
            if (positionMs >= speedTimes.size) {
                videoDecoder.requestStop()
            } else if (positionMs >= 0) {
                // Texture storage is sized from the first drawn frame's params and reused for the
                // rest.
                if (!texturesReady) {
                    BnBGLUtils.makeYUVTextures(textures)
                    MediaGLUtils.createTextureStorage(frame.params, textures)
                    texturesReady = true
                }
                MediaGLUtils.updateTexturesData(frame.params, textures, frame.data)
                val outputNs = outputTimeNs(positionMs)
                // Output time is the range offset plus speedTimes at this position, and the drawer
                // gets it in seconds.
                encodingBundle.drawFrame(outputNs) {
                    drawer.drawOnBuffers(
                        TimeUnit.NANOSECONDS.toMillis(outputNs) / 1000f, frame.params, textures, frame.data,
                        timeBundle(positionMs), viewport, 0, false
                    )
                }
                listener.onProcessed(positionMs.toLong())
            }
            // Every polled frame's buffer goes back to the decoder, whether drawn or not.
            videoDecoder.releaseBuffer(frame.index)
        }
        // The decoder is stopped on every exit. The queue is then emptied so a put blocked on a
        // full queue can return and play can end.
        videoDecoder.requestStop()
        frames.clear()
        // Waits for play to return; an exception from play surfaces here as an ExecutionException.
        result.get()
        videoDecoder.clear()
        // All three names are deleted. If textures were never made they are still 0, and GL
        // ignores 0 names.
        GLES20.glDeleteTextures(textures.size, textures, 0)
    }

    /**
     * Besides setting the flag, this stops the decoder, so play ends and the loop exits within one
     * poll.
     */
    override fun stop() {
        super.stop()
        decoder?.requestStop()
    }

    private companion object {
        const val POLL_MS = 20L
    }
}
