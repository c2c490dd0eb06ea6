/*
 * Runs a background thumbnail collector for the editor timeline and publishes what it returns.
 * setTimelineThumbParams stores a config built from the image size and zoom scale, then
 * updateTimelineThumbCollectorVideoParams starts the collector thread if needed, sends one
 * full-length request per record range and asks for first frames. loadTimelineThumbnails then
 * requests only a padded window around the playback position, mapped into each range's source
 * time. Bitmaps come back through the consumer into a replaying shared flow, and metadata goes
 * into LiveData. stopVideoThumbsThread shuts the thread down, so the next update starts a new one.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread.ResultVideoThumbsMeta
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ThumbParams
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

internal class ThumbsHelper(
    private val editorConfig: EditorConfig,
    private val context: Context,
) {

    /**
     * Stays null until the first update with a config, and again after stopVideoThumbsThread; all
     * sends go through safe calls, so they do nothing while it is null.
     */
    private var timelineThumbsCollectorHandler: ThumbCollectorHandler? = null
    private var timelineThumbsConfig: ThumbRequestParams.ThumbsConfig? = null
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails and a late collector still receives the
     * latest map.
     */
    val timelineThumbsData = MutableSharedFlow<Map<ParcelUuid, List<Bitmap?>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Taken from params.scale; the padding divides by it, so a scale of 2.0 halves the duration
     * before the one-page minimum is applied.
     */
    private var timelineThumbsScale = 1.0

    private val _timelineThumbParams =
        MutableLiveData<Event<ResultVideoThumbsMeta>>()
    val timelineThumbParams: LiveData<Event<ResultVideoThumbsMeta>> get() = _timelineThumbParams

    /**
     * The collector reports back through this object: the bitmap map goes to the shared flow and
     * the metadata is wrapped in an Event for the LiveData.
     */
    private val timelineThumbsCollectorConsumer = object : VideoThumbsMessageConsumer {
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            timelineThumbsData.tryEmit(data)
        }

        override fun handleVideoThumbsMeta(result: ResultVideoThumbsMeta) {
            _timelineThumbParams.value = Event(result)
        }
    }

    /**
     * The guard allows only one collector thread per helper until the handler is cleared by
     * stopVideoThumbsThread.
     */
    private fun createTimelineThumbCollector(context: Context) {
        if (timelineThumbsCollectorHandler != null) {
            return
        }
        timelineThumbsCollectorHandler = ThumbCollectorThread(
            context,
            VideoThumbsMessageHandler(
                timelineThumbsCollectorConsumer
            )
        ).startAndGetHandler()
    }

    // Builds a thumbnail range per record range around the position, padded on both
    // sides by the page duration times the multiplier.
    private fun getThumbsCollectRanges(
        position: Long,
        config: ThumbRequestParams.ThumbsConfig,
        recordRanges: List<VideoRecordRange>,
        isForSingleTrimmer: Boolean
    ): List<LongRange> {
        var scaleValue = 1.0
        // Scale value will be used only in case of collecting thumb for timeline
        if (!isForSingleTrimmer) {
            scaleValue = 1.0 / timelineThumbsScale
        }
        // Worked example: maxTotalDurationMs 30000 at scale 2.0 gives ceil(15000) = 15000, which
        // is raised to the 60000 page minimum and times 1.5 gives a pad of 90000.
        val pad = (ceil(config.maxTotalDurationMs * scaleValue)
            .toLong()
            .coerceAtLeast(THUMBS_PAGE_DURATION_MS)
                * THUMBS_PAGE_DURATION_MULTIPLIER).roundToLong()
        val requestRangeStart = position - pad
        val requestRangeEnd = position + pad

        var recordRangeStart = 0L
        // Continuing the example at position 100000 (window 10000..190000), a first range with
        // 50000 ms of playback and playFromMs 2000 spans 0..50000 and yields 12000..52000 in
        // source time.
        return ArrayList<LongRange>(recordRanges.size).apply {
            recordRanges.forEach { recordRange ->
                val playbackLength = recordRange.providePlaybackDurationMs()
                val recordRangeEnd = if (isForSingleTrimmer) {
                    recordRange.durationMs
                } else {
                    recordRangeStart + recordRange.providePlaybackDurationMs()
                }

                val thumbsRange =
                    if (recordRangeEnd >= requestRangeStart && recordRangeStart <= requestRangeEnd) {
                        val startMs = max(
                            requestRangeStart,
                            recordRangeStart
                        ) - recordRangeStart

                        val endMs = min(
                            requestRangeEnd,
                            recordRangeEnd
                        ) - recordRangeStart

                        //In case of using for trimmer, thumb start-end range will start from 0. 
                        val playFromMsValue =
                            if (isForSingleTrimmer) 0L else recordRange.playFromMs
                        LongRange(
                            startMs + playFromMsValue,
                            endMs + playFromMsValue
                        )
                    } else {
                        // Ranges outside the window still get an entry, so the result stays
                        // index-aligned with recordRanges.
                        LongRange.EMPTY
                    }

                // The running start advances by the playback length of every range, whether or not
                // it overlapped.
                recordRangeStart += playbackLength
                add(thumbsRange)
            }
        }
    }

    fun loadTimelineThumbnails(recordRanges: List<VideoRecordRange>, positionMs: Long) {
        // Does nothing until setTimelineThumbParams has stored a config.
        val config = timelineThumbsConfig ?: return
        val ranges = getThumbsCollectRanges(positionMs, config, recordRanges, false)
        timelineThumbsCollectorHandler?.sendCollectVideoRangeMs(ranges)
    }

    fun setTimelineThumbParams(
        recordRanges: List<VideoRecordRange>,
        params: ThumbParams,
        playerPosition: Long
    ) {
        // numImagesPerScreen times scale is truncated by toInt, so for example 7 at scale 1.5
        // gives 10.
        val newConfig =
            ThumbRequestParams.ThumbsConfig(
                params.imageWidth,
                params.imageHeight,
                (params.numImagesPerScreen * params.scale).toInt(),
                editorConfig.trimmerTimelineOneScreenDurationMs,
                false
            ).run {
                // An equal config with a live handler ends the call here, so repeated calls with
                // the same params do not resend requests.
                if (this == timelineThumbsConfig && timelineThumbsCollectorHandler != null) {
                    null
                } else {
                    this
                }
            } ?: return

        // The scale is stored together with the config so that later calls to
        // loadTimelineThumbnails pad with the matching zoom.
        timelineThumbsScale = params.scale
        timelineThumbsConfig = newConfig
        updateTimelineThumbCollectorVideoParams(recordRanges, playerPosition)
    }

    fun stopVideoThumbsThread() {
        timelineThumbsCollectorHandler?.sendShutdown()
        // Clearing the reference lets createTimelineThumbCollector start a new thread on the next
        // update.
        timelineThumbsCollectorHandler = null
    }

    fun updateTimelineThumbCollectorVideoParams(
        recordRanges: List<VideoRecordRange>,
        playerPosition: Long
    ) {
        val newConfig = timelineThumbsConfig ?: return
        createTimelineThumbCollector(context)
        // Each source is requested over its whole 0..durationMs span, whatever its trim, and keeps
        // its media id, URI and rotation.
        val request =
            ArrayList<ThumbRequestParams.ThumbVideoRequestParams>(recordRanges.size).apply {
                recordRanges.forEach { recordRange ->
                    add(
                        ThumbRequestParams.ThumbVideoRequestParams(
                            recordRange.mediaId,
                            recordRange.sourceUri,
                            LongRange(
                                0,
                                recordRange.durationMs
                            ),
                            recordRange.rotation
                        )
                    )
                }
            }
        val params = ThumbRequestParams(newConfig, request)
        // First frames are requested only when the handler exists and accepts the new params.
        if (timelineThumbsCollectorHandler?.sendRequestParams(params) == true) {
            timelineThumbsCollectorHandler?.sendCollectFirstFrames()
        }

        // Runs after the params are sent, so the window request uses the new config.
        loadTimelineThumbnails(recordRanges, playerPosition)
    }

    companion object {
        /**
         * One page is one minute, the smallest padding on each side before the multiplier.
         */
        private const val THUMBS_PAGE_DURATION_MS = 1 * 60 * 1000L
        private const val THUMBS_PAGE_DURATION_MULTIPLIER = 1.5f
    }
}
