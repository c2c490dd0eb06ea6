/*
 * Draws one loaded still picture repeatedly into the encoder, one frame every 33 ms of range
 * position. Each frame is stamped with its output time after speed effects and the range offset.
 * Setting the stop flag ends the loop before the next frame, and the texture is deleted either
 * way.
 */
package com.fenriro.sdk.export.internal

import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.slideshow.Scaler
import com.fenriro.sdk.ve.slideshow.TextureLoader
import java.util.concurrent.TimeUnit

/**
 * Exports a picture shown for its range's duration, at 30 frames a second.
 */
internal class PictureExportWork(
    exportParams: ExportParams,
    videoIndex: Int,
    timeOffset: Long,
    private val durationNs: Long,
    drawer: GLEffectsDrawer,
    encodingBundle: EncodingBundle,
    speedTimes: LongArray,
    speedData: FloatArray,
    private val loader: TextureLoader,
    private val scaler: Scaler,
) : BaseExportWork(exportParams, videoIndex, timeOffset, drawer, encodingBundle, speedTimes, speedData) {

    /**
     * The picture is loaded into a fresh texture once, through scaler, and that texture is reused
     * for every frame.
     */
    override fun decode(listener: OnProcessedPositionListener) {
        val texture = BnBGLUtils.makeTexture()
        loader.load(texture, scaler)
        val viewport = GlViewport(exportParams.size)
        // speedTimes has one entry per millisecond, so its length is the range duration in ms.
        val rangeMs = speedTimes.size
        var positionMs = 0
        while (positionMs < rangeMs && !isStopped) {
            val outputNs = outputTimeNs(positionMs)
            encodingBundle.drawFrame(outputNs) {
                // The drawer gets output time in seconds: 1,500,000,000 ns becomes 1500 ms and
                // then 1.5.
                drawer.drawTexture(
                    TimeUnit.NANOSECONDS.toMillis(outputNs) / 1000f, texture, timeBundle(positionMs), viewport,
                    BnBGLUtils.identityMatrix, BnBGLUtils.identityMatrix, 0, false
                )
            }
            listener.onProcessed(positionMs.toLong())
            positionMs += FRAME_MS
        }
        BnBGLUtils.deleteTextures(texture)
    }

    private companion object {
        /**
         * Integer division makes this 33, so a 100 ms range draws frames at positions 0, 33, 66
         * and 99.
         */
        const val FRAME_MS = 1000 / 30
    }
}
