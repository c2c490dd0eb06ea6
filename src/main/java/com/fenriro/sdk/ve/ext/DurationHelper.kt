package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange

/**
 * Converts between a position on the whole timeline of the video ranges and a [TimeBundle]: the
 * range index (window) with the time from that range's start. Each range lasts its playback
 * duration.
 */
class DurationHelper {

    @set:JvmName("assignVideoRanges")
    var videoRanges: List<VideoRecordRange> = emptyList()
        set(value) {
            field = value
            windowDurations = value.map { it.providePlaybackDurationMs().toInt() }
        }

    private var windowDurations: List<Int> = emptyList()

    @get:JvmName("totalDurationMs")
    val totalDuration: Int
        get() = windowDurations.sum()

    fun setVideoRanges(ranges: List<VideoRecordRange>) {
        videoRanges = ranges
    }

    fun getTotalDuration(): Int = totalDuration

    /**
     * Sum of the durations of the ranges before the window.
     */
    fun calculateDurationTillWindow(window: Int): Long = windowDurations.take(window).sum().toLong()

    fun calculateAbsolutePositionMs(window: Int, relativeTime: Int): Int =
        calculateDurationTillWindow(window).toInt() + relativeTime

    fun calculateAbsolutePositionMs(timeBundle: TimeBundle): Int =
        calculateAbsolutePositionMs(timeBundle.window, timeBundle.time)

    /**
     * A position past the end falls at the end of the last range.
     */
    fun getTimeBundleFromTotalPosition(totalPositionMs: Int): TimeBundle {
        var rest = totalPositionMs
        windowDurations.forEachIndexed { window, duration ->
            if (rest < duration || window == windowDurations.lastIndex) {
                return TimeBundle(window, rest.coerceAtMost(duration))
            }
            rest -= duration
        }
        return TimeBundle(0, totalPositionMs)
    }
}
