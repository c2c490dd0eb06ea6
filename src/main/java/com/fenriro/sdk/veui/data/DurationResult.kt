/*
 * Pairs a list of durations with one changed video duration in milliseconds.
 */
package com.fenriro.sdk.veui.data

data class DurationResult(
    val durationList: List<Long>,
    val changedVideoDurationMs: Long
)
