package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

/**
 * Receives a collector's reports on the main thread. Thumbnails not collected yet are null.
 */
interface VideoThumbsMessageConsumer {
    fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>)
    fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta)
    fun handleVideoThumbsCollectionError(e: Throwable) {}
}
