/*
 * Forwards collector reports from any thread to the consumer on the main looper. Each report is
 * posted as a runnable and is dropped if dispose() has been called, whether before posting or
 * before it runs.
 */
package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid

/**
 * Passes a collector's reports to the consumer on the main thread; nothing is passed once
 * disposed.
 */
class VideoThumbsMessageHandler(private val consumer: VideoThumbsMessageConsumer) :
    Handler(Looper.getMainLooper()), VideoThumbsMessageSender {

    @Volatile
    private var disposed = false

    private fun deliver(action: () -> Unit) {
        // The flag is checked again inside the runnable because dispose can happen between posting
        // and running.
        if (!disposed) post { if (!disposed) action() }
    }

    override fun sendVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) =
        deliver { consumer.handleVideoThumbsMeta(meta) }

    @Suppress("UNCHECKED_CAST")
    override fun sendThumbnails(thumbnails: Map<ParcelUuid, List<Bitmap?>>) {
        // The lists are copied so later changes to the sender's lists don't reach the consumer.
        val copy = thumbnails.mapValues { it.value.toList() }
        deliver { consumer.handleThumbnails(copy as Map<ParcelUuid, List<Bitmap>>) }
    }

    override fun sendError(error: Throwable) = deliver { consumer.handleVideoThumbsCollectionError(error) }

    override fun dispose() {
        disposed = true
        removeCallbacksAndMessages(null)
    }
}
