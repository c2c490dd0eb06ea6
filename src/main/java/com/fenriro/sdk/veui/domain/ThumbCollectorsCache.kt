/*
 * Keeps one thumbnail collector handler per name: the first request for a name starts a
 * ThumbCollectorThread and caches the handler it returns, and later requests reuse it. Each lookup
 * replaces the handler's reset action. clearCache resets and shuts down every cached handler, so
 * the next request for any name starts a new thread.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context

import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageSender

/**
 * Thumbnails collector caches.
 */
class ThumbCollectorsCache(
    private val context: Context,
) {
    /**
     * Keyed by the caller's name; a repeated name returns the existing handler even if a different
     * messageHandler is passed.
     */
    private val collectorHandlers = mutableMapOf<String, ThumbCollectorHandler>()

    fun clearCache() {
        // Handlers are reset before shutdown, and the map is emptied only after all of them have
        // been told to stop.
        collectorHandlers.values.forEach { handler ->
            handler.resetData()
            handler.sendShutdown()
        }
        collectorHandlers.clear()
    }

    fun getCollectorHandler(
        name: String,
        messageHandler: VideoThumbsMessageSender,
        resetAction: (() -> Unit)? = null,
    ): ThumbCollectorHandler {
        val collectorHandler = collectorHandlers.getOrPut(name) {
            val collectorThread = ThumbCollectorThread(
                context,
                messageHandler,
            )

            collectorThread.startAndGetHandler() as ThumbCollectorHandler
        }

        // Runs on every call, so a null resetAction replaces any action set by an earlier caller.
        collectorHandler.setupResetAction(resetAction)

        return collectorHandler
    }
}
