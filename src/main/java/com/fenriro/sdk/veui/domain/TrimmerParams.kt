package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.util.Range

/**
 * What the single-clip trimmer shows: the source's duration and thumbnails, the shortest and the
 * longest selection allowed and the selected range (milliseconds).
 */
data class TrimmerParams(
    val totalDurationMicroSec: Long,
    val minDurationMicroSec: Long,
    val totalThumbsCount: Int,
    val availableDurationMs: Long,
    val range: Range<Long>,
    val durationScreenScaleMicroSec: Long,
    val sourceUri: Uri,
    val lastThumbRemainderPart: Double
)
