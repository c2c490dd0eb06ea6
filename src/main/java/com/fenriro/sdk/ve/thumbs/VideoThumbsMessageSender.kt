/*
 * Interface a thumbnail collector reports through: video meta, thumbnail maps whose entries not
 * made yet are null, errors, and dispose for when reports are no longer wanted.
 */
package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid

/**
 * Where a thumbnail collector reports to.
 */
interface VideoThumbsMessageSender {
    fun sendVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta)
    fun sendThumbnails(thumbnails: Map<ParcelUuid, List<Bitmap?>>)
    fun sendError(error: Throwable)
    fun dispose()
}
