package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

/**
 * The thumbnails wanted from one video: its meta and its request.
 */
internal data class ThumbSingleVideoParams(
    val meta: ThumbCollectorThread.ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta,
    val request: ThumbRequestParams.ThumbVideoRequestParams
)

/**
 * Receives each collected thumbnail (null when it could not be made).
 */
internal abstract class ThumbCollectorWorkerCallback {
    abstract fun handleThumbnailResult(uuid: ParcelUuid, index: Int, bitmap: Bitmap?)
}

/**
 * Makes thumbnails of videos. collect and collectFirstFrames return false when they failed.
 */
internal interface ThumbCollectorWorker {
    fun setParams(config: ThumbRequestParams.ThumbsConfig, params: List<ThumbSingleVideoParams>)

    /**
     * Indices of the thumbnails to make, one range per video.
     */
    fun collect(indices: List<IntRange>): Boolean

    /**
     * The first thumbnail of every video.
     */
    fun collectFirstFrames(): Boolean

    fun stop()

    fun destroy()
}
