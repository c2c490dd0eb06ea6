/*
 * Keeps recorded video segments on a stack, so the newest segment is the first one undone, and
 * sums their lengths to show recorded time and to check a minimum length.
 */
package com.fenriro.sdk.cameraui.domain

import com.fenriro.sdk.core.media.VideoDetails
import java.util.Stack

data class VideoRecordingTimeline(
    private val stack: Stack<VideoDetails> = Stack(),
    private val minDurationMs: Long,
) {
    init {
        require(minDurationMs >= 0) { "Invalid 'minDuration' = $minDurationMs, cannot be negative!" }
    }

    fun recordedDurationMs(): Long = list().sumOf { it.durationMs.toInt() }.toLong()

    /**
     * The timeline is ready once the summed segment length reaches the minimum; with minDurationMs
     * 0, even an empty timeline counts as prepared.
     */
    fun isPrepared(): Boolean = stack.toList().sumOf { it.durationMs.toInt() } >= minDurationMs

    fun recordedDurationNormalSpeed() : Long =
        list().sumOf { it.durationMs.toDouble() * it.speed }.toLong()

    fun add(video: VideoDetails) {
        stack.push(video)
    }

    /**
     * Returns null on an empty stack instead of letting Stack.pop throw.
     */
    fun removeLast(): VideoDetails? = if (isEmpty()) null else stack.pop()

    fun clear() = stack.clear()

    fun contains(video: VideoDetails): Boolean = stack.contains(video)

    fun isEmpty(): Boolean = stack.isEmpty()

    fun isNotEmpty(): Boolean = stack.isNotEmpty()

    fun last(): VideoDetails = stack.lastElement()

    fun list(): List<VideoDetails> = stack.toList()
}
