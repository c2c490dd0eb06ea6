/*
 * Handler that forwards requests to a ThumbCollectorThread. The send methods queue messages, and
 * handleMessage calls the matching thread method, dropping the message when getThread() returns
 * null. New params stop the collection in progress and drop queued collect requests so they don't
 * run on the old params. stopCollection and the interrupt in sendShutdown reach the thread
 * directly instead of waiting in the queue.
 */
package com.fenriro.sdk.ve.thumbs

import android.os.Message
import com.fenriro.sdk.core.threads.WeakHandler

/**
 * Queues requests to a [ThumbCollectorThread]. Stopping acts at once, from the calling thread.
 */
class ThumbCollectorHandler internal constructor(thread: ThumbCollectorThread) :
    WeakHandler<ThumbCollectorThread>(thread) {

    private var resetAction: (() -> Unit)? = null

    override fun handleMessage(msg: Message) {
        val thread = getThread() ?: return
        @Suppress("UNCHECKED_CAST")
        when (msg.what) {
            MSG_REQUEST_PARAMS -> thread.setRequestParams(msg.obj as ThumbRequestParams)
            MSG_COLLECT_ALL -> thread.collectAll()
            MSG_COLLECT_RANGES -> thread.collectVideoRangeMs(msg.obj as List<LongRange>)
            MSG_COLLECT_FIRST_FRAMES -> thread.collectFirstFrames()
            MSG_SHUTDOWN -> thread.shutdown()
        }
    }

    /**
     * Returns false, sending nothing, when the params are those already in use.
     */
    fun sendRequestParams(params: ThumbRequestParams): Boolean {
        val thread = getThread() ?: return false
        if (!thread.shouldUpdateParams(params)) return false
        thread.stopCollection()
        // First-frame requests are left in the queue; only full and range collections are dropped.
        removeMessages(MSG_COLLECT_ALL)
        removeMessages(MSG_COLLECT_RANGES)
        return sendMessage(obtainMessage(MSG_REQUEST_PARAMS, params))
    }

    fun sendCollectAll() {
        sendMessage(obtainMessage(MSG_COLLECT_ALL))
    }

    /**
     * Ranges in milliseconds, one per video; only the latest request is kept.
     */
    fun sendCollectVideoRangeMs(ranges: List<LongRange>) {
        // Removing before sending keeps at most one range request waiting.
        removeMessages(MSG_COLLECT_RANGES)
        sendMessage(obtainMessage(MSG_COLLECT_RANGES, ranges))
    }

    fun sendCollectFirstFrames() {
        sendMessage(obtainMessage(MSG_COLLECT_FIRST_FRAMES))
    }

    fun stopCollection() {
        getThread()?.stopCollection()
    }

    fun setupResetAction(action: (() -> Unit)?) {
        resetAction = action
    }

    /**
     * Drops queued requests and runs the reset action.
     */
    fun resetData() {
        // A null token removes every queued message and callback, a pending shutdown included.
        removeCallbacksAndMessages(null)
        resetAction?.invoke()
    }

    fun sendShutdown() {
        // The interrupt reaches the thread at once, while the shutdown message runs in queue order
        // after earlier messages.
        getThread()?.interrupt()
        sendMessage(obtainMessage(MSG_SHUTDOWN))
    }

    private companion object {
        const val MSG_REQUEST_PARAMS = 1
        const val MSG_COLLECT_ALL = 2
        const val MSG_COLLECT_RANGES = 3
        const val MSG_COLLECT_FIRST_FRAMES = 4
        const val MSG_SHUTDOWN = 5
    }
}
