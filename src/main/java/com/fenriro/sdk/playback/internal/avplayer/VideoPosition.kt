package com.fenriro.sdk.playback.internal.avplayer

/**
 * Span of a video range on its source, in microseconds.
 */
internal data class VideoPosition(val startUs: Long, val endUs: Long) {
    val durationUs: Long get() = endUs - startUs
}
