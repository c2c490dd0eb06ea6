/*
 * Converts a list of recorded video ranges into start and end positions in microseconds and into
 * millisecond offsets for each window, so that a position inside one window can be turned into a
 * position on the joined timeline. setVideoRanges fills both lists and must run before getPosition
 * or getTotalPositionFromWindowPositionMs, because until then both lists are empty and any index
 * throws.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.MediaPositionExtractor

internal class RangeDurationHelper(private val context: Context) {
    var videoPositions: List<VideoPosition> = emptyList()
        private set

    fun getPosition(window: Int) = videoPositions[window]

    fun getTotalPositionFromWindowPositionMs(currentWindow: Int, currentPositionMs: Long): Long {
        // Adds the summed durations of all earlier windows to the position; with offsets [0,
        // 2000], window 1 at 500 ms gives 2500 ms.
        return currentPositionMs + videoDurationMs[currentWindow]
    }

    private var videoDurationMs: List<Long> = emptyList()

    fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        val createdExtractors = mutableListOf<MediaPositionExtractor>()
        // Creates one extractor per distinct sourceUri, since associateBy collapses ranges with
        // the same Uri and only the key is used. If building any extractor fails, the ones already
        // created are closed and the error is rethrown.
        val mediaPositionExtractorMap: Map<Uri, MediaPositionExtractor> = try {
            videoRanges.associateBy {
                it.sourceUri
            }.mapValues {
                MediaPositionExtractor(context, it.key, true).also { extractor ->
                    createdExtractors.add(extractor)
                }
            }
        } catch (t: Throwable) {
            createdExtractors.forEach { it.close() }
            throw t
        }
        // A range whose extraction throws falls back to its requested times in microseconds, and
        // that fallback end has no extra millisecond added.
        videoPositions = videoRanges.map { videoRange ->
            runCatching {
                val mediaPositionExtractor = mediaPositionExtractorMap.getValue(videoRange.sourceUri)
                val videoStartUs = mediaPositionExtractor.extractStartPositionMicroSec(
                    CoreTimeUtils.milli2micro(videoRange.playFromMs)
                )
                // The end is asked for one millisecond past playToMs.
                val videoEndUs = mediaPositionExtractor.extractEndPositionMicroSec(
                    CoreTimeUtils.milli2micro(videoRange.playToMs + 1L)
                )
                VideoPosition(
                    startUs = videoStartUs,
                    endUs = videoEndUs
                )
            }.getOrElse {
                VideoPosition(
                    startUs = CoreTimeUtils.milli2micro(videoRange.playFromMs),
                    endUs = CoreTimeUtils.milli2micro(videoRange.playToMs)
                )
            }
        }
        // Extractors are closed only after every range is mapped, because ranges sharing a Uri
        // share one extractor.
        mediaPositionExtractorMap.forEach {
            it.value.close()
        }

        // Offset of window i is the sum of durations of windows 0..i-1, and the last duration is
        // dropped because no window follows it; durations 2000, 3000 and 1000 ms give [0, 2000,
        // 5000].
        videoDurationMs = listOf(0L) +
            videoPositions.dropLast(1).map { position -> CoreTimeUtils.micro2milli(position.durationUs) }
                .runningReduce { acc, durationMs -> acc + durationMs }
    }
}
