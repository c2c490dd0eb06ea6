/*
 * Collects thumbnail bitmaps for a list of clips laid end to end as one timeline, on its own work
 * thread. setRequestParams works out how many thumbs each clip gets from the screen config,
 * resizes the shared collectedThumbnails map, publishes the meta through the sender and hands
 * per-clip params to the workers, which are created on first use. collectVideoRangeMs and
 * collectFirstFrames try the workers in order until one succeeds. Workers report each bitmap
 * through workerCallback, which stores it and resends the whole map. collectAll and
 * collectVideoRangeMs do nothing until setRequestParams has set calculatedMeta.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.containedIn
import com.fenriro.sdk.core.threads.BaseWorkThread
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Thread used to collect thumbnails from videos. All listed videos are handled as a single movie
 * and the collections run one after another on this thread.
 */
class ThumbCollectorThread internal constructor(
    private val context: Context,
    private val sender: VideoThumbsMessageSender,
) : BaseWorkThread<ThumbCollectorHandler>("ThumbCollectorThread") {

    /**
     * Set by stopCollection and cleared at the start of each collectVideoRangeMs; it is checked
     * only between workers, so a worker already collecting is stopped through its own stop().
     */
    @Volatile
    private var stopRequested: Boolean = false

    /**
     * Kept so shouldUpdateParams can skip a request equal to the current one.
     */
    @Volatile
    private var thumbRequestParams: ThumbRequestParams? = null
    private var calculatedMeta: ResultVideoThumbsMeta? = null
    /**
     * Indices last handed to the workers; an identical request is skipped. stopCollection clears
     * it so the same range can be collected again after a stop.
     */
    private var previousCollectedIndices: List<IntRange> = emptyList()
    /**
     * While true, stopCollection returns at once, so a first-frame run cannot be cancelled that
     * way.
     */
    private var isFirstFrameCollectionInProgress = false
    /**
     * One list per clip uuid, sized to that clip's thumbsCount, in clip order; a null slot has not
     * been filled.
     */
    private var collectedThumbnails: LinkedHashMap<ParcelUuid, List<Bitmap?>> = linkedMapOf()
    private val workerCallback = object : ThumbCollectorWorkerCallback(){
        override fun handleThumbnailResult(uuid: ParcelUuid, index: Int, bitmap: Bitmap?) {
            SdkLogger.debug(TAG, "handleThumbnailResult $uuid $index")
            this@ThumbCollectorThread.handleThumbnailResult(uuid, index, bitmap)
        }
    }
    private var workers: List<ThumbCollectorWorker> = emptyList()

    override fun constructHandler(): ThumbCollectorHandler {
        return ThumbCollectorHandler(this)
    }

    /**
     * stopCollection may do nothing here if first frames are being collected; the sender is
     * disposed regardless, before the thread itself is interrupted.
     */
    override fun interrupt() {
        stopCollection()
        sender.dispose()
        super.interrupt()
    }

    /**
     * The workers are destroyed and dropped, so the next setRequestParams builds new ones.
     */
    override fun postRunClear() {
        SdkLogger.debug(TAG, "postRunClear")
        workers.forEach { it.destroy() }
        workers = emptyList()
        calculatedMeta = null
    }

    internal fun setRequestParams(params: ThumbRequestParams) {
        thumbRequestParams = params
        val meta = calculateMeta(params)
        calculatedMeta = meta
        updateThumbnailsList(meta)
        sender.sendVideoThumbsMeta(meta)

        SdkLogger.debug(TAG, "setRequestParams: meta: $meta")

        if (workers.isEmpty()) {
            workers = createThumbWorkers()
        }

        // Requests and meta entries are paired by position; both lists come from the same
        // listParams, so they have the same length.
        val videoParams = params.videoRequestParams.zip(meta.videoRangesThumbsMeta).map {
            ThumbSingleVideoParams(it.second, it.first)
        }
        workers.forEach { it.setParams(params.config, videoParams) }
    }

    internal fun shouldUpdateParams(params: ThumbRequestParams): Boolean {
        return params != thumbRequestParams
    }

    internal fun stopCollection() {
        if (isFirstFrameCollectionInProgress) {
            return
        }
        SdkLogger.debug(TAG, "stopCollection")
        stopRequested = true
        previousCollectedIndices = emptyList()
        workers.forEach { it.stop() }
    }

    internal fun collectAll() {
        val meta = calculatedMeta ?: return

        val collectRanges = meta.videoRangesThumbsMeta.map {
            0..it.durationMicroSec
        }
        collectVideoRangeMs(collectRanges)
    }

    /**
     * Expects one range per clip, in clip order; if the count does not match,
     * getThumbsIndicesFromTime returns an empty list.
     */
    internal fun collectVideoRangeMs(rangesMs: List<LongRange>) {
        stopRequested = false
        isFirstFrameCollectionInProgress = false
        val meta = calculatedMeta ?: return
        val indices = getThumbsIndicesFromTime(meta, rangesMs)

        if (previousCollectedIndices == indices) {
            return
        }

        previousCollectedIndices = indices

        SdkLogger.debug(TAG, "Collect indices $indices")

        // Go through the workers until one of them collects the indices;
        // the workers tried before it are counted as failed
        val failed = mutableListOf<ThumbCollectorWorker>()
        for (worker in workers) {
            if (stopRequested || isInterrupted) {
                break
            }
            if (worker.collect(indices)) {
                break
            }
            failed.add(worker)
        }
        // The error is sent only when no worker succeeded. A stop that breaks the loop early
        // leaves failed shorter, so no error is sent. With no workers both sizes are zero and the
        // error is sent.
        if (failed.size == workers.size) {
            sender.sendError(IOException("Cannot collect part of thumbs"))
        }

        SdkLogger.debug(TAG, "Collected, failed: ${failed.size}")
    }

    /**
     * Does not check stopRequested; only interruption ends the loop early.
     */
    internal fun collectFirstFrames() {
        SdkLogger.debug(TAG, "Collect first frames")
        isFirstFrameCollectionInProgress = true
        val failed = mutableListOf<ThumbCollectorWorker>()
        for (worker in workers) {
            if (isInterrupted) {
                break
            }
            if (worker.collectFirstFrames()) {
                break
            }
            failed.add(worker)
        }
        if (failed.size == workers.size) {
            sender.sendError(IOException("Cannot collect part of thumbs"))
        }
        isFirstFrameCollectionInProgress = false

        SdkLogger.debug(TAG, "First frames collected, failed: ${failed.size}")
    }

    private fun createThumbWorkers(): List<ThumbCollectorWorker> {
        return listOf(FFmpegThumbCollector(context, workerCallback))
    }

    private fun calculateMeta(params: ThumbRequestParams): ResultVideoThumbsMeta {
        val (config, listParams) = params

        // Sum of the clip range lengths, in milliseconds, converted to microseconds.
        val totalDurationMicroSec = listParams.sumOf { videoParams ->
            val rangeMs = videoParams.videoTimeRangeMs.last - videoParams.videoTimeRangeMs.first
            TimeUnit.MILLISECONDS.toMicros(rangeMs)
        }

        val maxTotalDurationMicroSec = TimeUnit.MILLISECONDS.toMicros(config.maxTotalDurationMs)

        // With fillEntireScreen, a 4 s timeline and a 10 s maximum give a 4 s screen span, so the
        // thumbs stretch across the screen; otherwise the span stays 10 s.
        val durationMicroScaleScreen = if (config.fillEntireScreen) {
            minOf(totalDurationMicroSec, maxTotalDurationMicroSec)
        } else {
            maxTotalDurationMicroSec
        }

        // Duration of a single thumb
        val thumbDuration = (durationMicroScaleScreen / config.numPerScreen).toDouble()

        // Create SingleVideoRangeThumbsMeta for each video
        val calculatedList = listParams.map { videoParams ->
            val durationMicro = TimeUnit.MILLISECONDS.toMicros(videoParams.videoTimeRangeMs.last - videoParams.videoTimeRangeMs.first)
            // With thumbDuration 1,000,000 µs, a 2.5 s clip gives 2.5 thumbs: thumbsCount becomes
            // 3 and lastThumbPart 0.5. An exact 3.0 gives a remainder of 0, which is stored as
            // 1.0, meaning the last thumb is whole.
            val thumbsCount = durationMicro / thumbDuration
            var lastThumbPart = thumbsCount % 1
            if (lastThumbPart == 0.0) {
                lastThumbPart = 1.0
            }
            ResultVideoThumbsMeta.SingleVideoRangeThumbsMeta(
                videoParams.uuid,
                TimeUnit.MILLISECONDS.toMicros(videoParams.videoTimeRangeMs.first),
                durationMicro,
                ceil(thumbsCount).toInt(),
                videoParams.rotation,
                lastThumbPart,
            )
        }

        val totalThumbs = calculatedList.sumOf { it.thumbsCount }

        return ResultVideoThumbsMeta(
            totalDurationMicroSec,
            totalThumbs,
            calculatedList,
            durationMicroScaleScreen
        )
    }

    /**
     * Maps each clip's millisecond range to thumb indices within that clip. The divisor counts the
     * last thumb only by its covered fraction. For a 2500 ms window with thumbsCount 3 and
     * remainder 0.5, each thumb spans 1000 ms, so 1200..2400 gives indices 1..2.
     */
    private fun getThumbsIndicesFromTime(meta: ResultVideoThumbsMeta, rangesMs: List<LongRange>): List<IntRange> {
        if (meta.videoRangesThumbsMeta.size != rangesMs.size) {
            return emptyList()
        }
        return meta.videoRangesThumbsMeta.zip(rangesMs).map { (videoMeta, rangeMs) ->
            val rangeWindowMs = TimeUnit.MICROSECONDS.toMillis(videoMeta.durationMicroSec)
            val checkedRange = containedIn(rangeMs, 0..rangeWindowMs)
            if (checkedRange.isEmpty()) {
                IntRange.EMPTY
            } else {
                val durationPerThumbMs = rangeWindowMs.toDouble() / (videoMeta.thumbsCount - 1 + videoMeta.lastThumbRemainderPart)
                floor(checkedRange.first / durationPerThumbMs).toInt()..floor(checkedRange.last / durationPerThumbMs).toInt()
            }
        }
    }

    /**
     * getValue throws for a uuid that is not in the map. The cast holds because
     * updateThumbnailsList stores MutableList values. A null result at index 0 is ignored, which
     * keeps any stored first frame; a null at any other index overwrites its slot. The whole map
     * is sent after each result.
     */
    private fun handleThumbnailResult(uuid: ParcelUuid, index: Int, bitmap: Bitmap?) {
        if (isInterrupted) {
            return
        }
        val thumbsList = collectedThumbnails.getValue(uuid) as MutableList
        if (index != 0 || bitmap != null) {
            thumbsList[index] = bitmap
        }
        sender.sendThumbnails(collectedThumbnails)
    }

    /**
     * A clip whose uuid is kept keeps its bitmaps at the same indices; its list is cut short or
     * padded with null to the new count. Clips no longer listed are dropped.
     */
    private fun updateThumbnailsList(meta: ResultVideoThumbsMeta) {
        collectedThumbnails = meta.videoRangesThumbsMeta.map { singleMeta ->
            val oldList = collectedThumbnails[singleMeta.uuid]
            singleMeta.uuid to MutableList(singleMeta.thumbsCount) { i -> oldList?.getOrNull(i) }
        }.toMap(LinkedHashMap())
    }

    /**
     * Layout sent to the sender; durationScreenScaleMicroSec is the time span one screen of thumbs
     * covers.
     */
    data class ResultVideoThumbsMeta(
        val totalDurationMicroSec: Long,
        val totalThumbsCount: Int,
        val videoRangesThumbsMeta: List<SingleVideoRangeThumbsMeta>,
        val durationScreenScaleMicroSec: Long,
    ) {
        /**
         * lastThumbRemainderPart lies in (0, 1] and is the share of the last thumb that the clip
         * actually covers.
         */
        data class SingleVideoRangeThumbsMeta(
            val uuid: ParcelUuid,
            val startOnSourceMicroSec: Long,
            val durationMicroSec: Long,
            val thumbsCount: Int,
            val rotation: Rotation,
            val lastThumbRemainderPart: Double,
        )
    }

    companion object {
        private const val TAG = "ThumbCollectorThread"

        /**
         * Runs when the class is initialized, so the native library is loaded before any instance
         * is created.
         */
        init {
            System.loadLibrary("native-ve-sdk")
        }
    }
}
