/*
 * Holds the editable list of video ranges as LiveData of VideoData and applies insert, delete,
 * split and replace edits, each building a new VideoData with a seek position and publishing it
 * through notifyData, which also saves the ranges to the editor session. prepare records a
 * baseline only while originalData still equals the empty data, and containsChanges compares the
 * current ranges and transitions against that baseline. Every edit publishes an empty transitions
 * list. Split checks both resulting pieces against the configured minimum and calls
 * onSplitUnavailable instead when either is too short.
 */
package com.fenriro.sdk.veui.ui.editing

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.toDurationList
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.VideoData
import java.util.UUID

class VideoTimeline(
    private val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper
) {

    private val emptyData = VideoData(emptyList(), emptyList(), 0L)

    private val _videoData = MutableLiveData(emptyData)
    val videoData: LiveData<VideoData> = _videoData

    private var originalData: VideoData = emptyData

    var isAutoCutFlagUserForClosedCaptionsProcessing = false
        private set

    val videoRecords: List<VideoRecordRange>
        get() = _videoData.value?.ranges ?: emptyList()

    internal var onSplitUnavailable: () -> Unit = {}

    private fun notifyData(data: VideoData) {
        SdkLogger.debug(TAG, "notifyData = ${data.debugInfo()}")
        // The session is saved before publishing; setting value directly means this must run on
        // the main thread.
        sessionHelper.saveEditorSession(videoRanges = data.ranges)
        _videoData.value = data
    }

    /**
     * Sums playback durations of the ranges before the first one with mediaId; if no range
     * matches, it sums them all.
     */
    private fun sumDurationBeforeById(ranges: List<VideoRecordRange>, mediaId: ParcelUuid): Long {
        return ranges
            .takeWhile { it.mediaId != mediaId }
            .sumOf { it.providePlaybackDurationMs() }
    }

    fun addAll(insertIndex: Int, values: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "addAll from index = $insertIndex, count = ${values.size}")
        val ranges = videoRecords.toMutableList()
        // Values go after insertIndex: index 2 places them from position 3, and -1 inserts at the
        // front.
        ranges.addAll(insertIndex + 1, values)
        // Seeks 1 ms into the first added range: if the ranges before it play 5000 ms, the
        // position is 5001; with no values it is -1.
        val newPosition = values.firstOrNull()?.let { firstRangeAdded ->
            sumDurationBeforeById(ranges, firstRangeAdded.mediaId) + 1L
        } ?: -1L
        val data = VideoData(ranges, emptyList(), newPosition)
        notifyData(data)
    }

    fun calculateTotalDuration(): Long = videoRecords.totalDuration()

    fun clear() {
        SdkLogger.debug(TAG, "Clear")
        notifyData(emptyData)
        originalData = emptyData
    }

    fun containsChanges() =
        originalData.ranges != videoData.value?.ranges || originalData.transitions != videoData.value!!.transitions

    fun delete(index: Int) {
        SdkLogger.debug(TAG, "Delete by index = $index")
        val ranges = videoRecords.toMutableList()
        // A timeline with one or zero ranges is left unchanged.
        if (ranges.size <= 1) {
            return
        }
        ranges.removeAt(index)
        val duration = if (ranges.size <= 1) {
            0L
        } else {
            // Seeks one 30 ms frame into the last range: summed durations 9000 with a last
            // durationMs of 4000 give 5030; a single remaining range gives 0.
            ranges.totalDuration() - ranges.last().durationMs + DURATION_SINGLE_FRAME
        }
        notifyData(VideoData(ranges, emptyList(), duration))
    }

    fun prepare(records: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "Prepare = ${records.size}")
        // Only the first prepare after creation or clear takes effect; later calls are ignored.
        if (originalData == emptyData) {
            val data = VideoData(records, emptyList())
            originalData = data
            notifyData(data)
        }
    }

    fun split(playerPosition: Long, editedIndex: Int): Boolean {
        SdkLogger.debug(TAG, "split from index = $editedIndex, position = $playerPosition")
        val currentRanges = videoRecords.toMutableList()
        val rangeToSplit = currentRanges[editedIndex]
        // Despite its name, absoluteSplitPoint is the offset inside the edited range: ranges
        // before it summing 4000 with the player at 6500 give 2500.
        val durationBeforeCurrentRange = currentRanges.take(editedIndex).toDurationList().sum()
        val absoluteSplitPoint = playerPosition - durationBeforeCurrentRange
        val minSplitDuration = editorConfig.trimmerMinSourceVideoDurationMs

        val remainingDurationAfterSplit = rangeToSplit.providePlaybackDurationMs() - absoluteSplitPoint
        // Both pieces must reach the minimum: a 5000 ms range with minimum 1000 splits at offset
        // 2500 but not at 500 or 4500.
        if (absoluteSplitPoint < minSplitDuration || remainingDurationAfterSplit < minSplitDuration) {
            onSplitUnavailable.invoke()
            return false
        }

        // The first piece gets a new random mediaId and ends at the split offset; the second keeps
        // the original mediaId and starts 1 ms later, so the pieces do not share a millisecond.
        val first = rangeToSplit.copy(
            mediaId = ParcelUuid(UUID.randomUUID()),
            playToMs = rangeToSplit.playFromMs + absoluteSplitPoint
        )
        val second = rangeToSplit.copy(playFromMs = rangeToSplit.playFromMs + absoluteSplitPoint + 1L)

        currentRanges.removeAt(editedIndex)
        currentRanges.addAll(editedIndex, listOf(first, second))

        // Seeks 1 ms past the split point so playback lands in the second piece.
        notifyData(VideoData(currentRanges, emptyList(), playerPosition + 1))
        return true
    }

    fun update(index: Int, value: VideoRecordRange) {
        SdkLogger.debug(TAG, "Update by index = $index, value = $value")
        // Replaces in place; an index outside the list throws IndexOutOfBoundsException.
        val ranges = videoRecords.toMutableList().apply { this[index] = value }
        notifyData(VideoData(ranges, emptyList()))
    }

    companion object {
        private const val DURATION_SINGLE_FRAME = 30L
        private const val TAG = "VideoTimeline"
    }

}

/**
 * Widens each duration to Long before summing.
 */
internal fun List<VideoRecordRange>.totalDuration() = toDurationList().sumOf { it.toLong() }

internal fun VideoData.debugInfo() =
    "items = ${ranges.size}, transitions = ${transitions.size}, position = $seekPositionMs"
