/*
 * Duration limits for trimming; durationRange defaults to the span from the minimum to the maximum
 * video duration.
 */
package com.fenriro.sdk.veui.domain

import android.util.Range

data class TrimRule(
    val maxVideoDurationMs: Long,
    val minVideoDurationMs: Long,
    val minItemDurationMs: Long,
    val durationRange: Range<Long> = Range(minVideoDurationMs, maxVideoDurationMs),
)
