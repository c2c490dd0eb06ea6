/*
 * Makes video thumbnails by running ffmpeg once per thumbnail to pull one raw RGBA frame, turning
 * the bytes into a bitmap and handing each result, null included, to the callback. setParams must
 * come before collect. collect pairs each video with its index range and skips indices outside the
 * video's thumbnail count. It ends early once stop() sets the volatile flag from another thread.
 * Any exception ends the whole call, which then logs it and returns false.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.processing.FFmpeg
import java.nio.ByteBuffer

/**
 * Makes each thumbnail from the video frame at its start with ffmpeg, scaled to the thumbnail size
 * and turned by the video's rotation.
 */
internal class FFmpegThumbCollector(
    private val context: Context,
    private val callback: ThumbCollectorWorkerCallback
) : ThumbCollectorWorker {

    private var config: ThumbRequestParams.ThumbsConfig? = null
    private var params: List<ThumbSingleVideoParams> = emptyList()

    @Volatile
    private var stopped = false

    override fun setParams(config: ThumbRequestParams.ThumbsConfig, params: List<ThumbSingleVideoParams>) {
        this.config = config
        this.params = params
    }

    override fun collect(indices: List<IntRange>): Boolean {
        stopped = false
        return runCatching {
            // zip pairs videos and ranges by position and drops the extra ones when the lists
            // differ in length.
            params.zip(indices).forEach { (video, range) ->
                for (index in range) {
                    // This returns from collect itself, so a stopped run reports true rather than
                    // failure.
                    if (stopped) return true
                    if (index in 0 until video.meta.thumbsCount) {
                        callback.handleThumbnailResult(video.meta.uuid, index, makeThumb(video, index))
                    }
                }
            }
            true
        }.onFailure { SdkLogger.warning(TAG, "Cannot collect thumbs", it) }.getOrDefault(false)
    }

    /**
     * One 0..0 range per video asks for the first thumbnail of each.
     */
    override fun collectFirstFrames(): Boolean = collect(params.map { 0..0 })

    private fun makeThumb(video: ThumbSingleVideoParams, index: Int): Bitmap? {
        val meta = video.meta
        // Thumbnails split the duration evenly: 10 s with 5 thumbs gives 2,000,000 us each, so
        // index 3 is taken at start plus 6,000,000 us; coerceAtLeast(1) avoids dividing by zero.
        val thumbDurationUs = meta.durationMicroSec / meta.thumbsCount.coerceAtLeast(1)
        val timeUs = meta.startOnSourceMicroSec + index * thumbDurationUs
        val height = config?.thumbHeight?.takeIf { it > 0 }
        // A width of 0 with a set height is left to ffmpeg (-2), which keeps the video's shape, and
        // is read back from the frame; with neither set, the default width is used.
        var width = config?.thumbWidth?.takeIf { it > 0 } ?: if (height == null) DEFAULT_WIDTH else -2
        val process = FFmpeg(context).execute(
            arrayOf(
                "-v", "error", "-ss", "${timeUs}us", "-i", FFmpeg.inputPath(context, video.request.videoUri),
                "-frames:v", "1", "-vf", "scale=$width:${height ?: -2},format=rgba", "-f", "rawvideo", "-"
            )
        )
        process.errorStream.close()
        val bytes = process.inputStream.readBytes()
        process.waitFor()
        // The width comes from the byte count at 4 bytes per pixel: 57,600 bytes over 90 rows
        // gives 160 pixels.
        if (height != null && width < 0) width = bytes.size / 4 / height
        // Without a height, the rows come from the width the same way: 57,600 bytes at width 160
        // gives 90 rows.
        val frameHeight = height ?: (bytes.size / 4 / width)
        // Empty or short output yields a null thumbnail instead of an exception.
        if (width <= 0 || frameHeight <= 0 || bytes.size < width * frameHeight * 4) return null
        val bitmap = Bitmap.createBitmap(width, frameHeight, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes, 0, width * frameHeight * 4))
        if (meta.rotation.angle == 0) return bitmap
        val matrix = Matrix().apply { postRotate(meta.rotation.angle.toFloat()) }
        // Rotation makes a second, filtered bitmap; for 90 or 270 degrees its width and height are
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, width, frameHeight, matrix, true)
    }

    override fun stop() {
        stopped = true
    }

    override fun destroy() {
        stop()
        // With params emptied, a later collect makes nothing and returns true until setParams runs
        // again.
        params = emptyList()
    }

    private companion object {
        const val TAG = "FFmpegThumbCollector"
        const val DEFAULT_WIDTH = 160
    }
}
