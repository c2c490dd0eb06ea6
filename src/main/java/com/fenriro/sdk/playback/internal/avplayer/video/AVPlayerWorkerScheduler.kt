package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Runs decoder workers on a pool of maxConcurrent threads, each worker once until it finishes.
 */
internal class AVPlayerWorkerScheduler(maxConcurrent: Int) {
    private val executor = Executors.newFixedThreadPool(maxConcurrent)

    val submittedIds: MutableSet<Int> = ConcurrentHashMap.newKeySet()

    @Volatile
    var currentDecoderId: Int = -1
        private set

    /**
     * Starts the worker unless it already runs. currentId is the worker now played.
     */
    fun scheduleIfNeeded(currentId: Int, worker: VideoDecoderWorker) {
        currentDecoderId = currentId
        if (executor.isShutdown || !submittedIds.add(worker.id)) return
        executor.execute { worker.decode() }
    }

    fun onCurrentDecoderChanged(id: Int) {
        currentDecoderId = id
    }

    fun onWorkerFinished(worker: VideoDecoderWorker) {
        submittedIds.remove(worker.id)
    }

    fun release() {
        executor.shutdown()
        submittedIds.clear()
    }
}
