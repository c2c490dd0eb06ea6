package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.toDurationList
import com.fenriro.sdk.veui.data.VideoData

/**
 * Summed as Long to avoid Int overflow; an empty list gives 0.
 */
internal fun List<VideoRecordRange>.totalDuration() = toDurationList().sumOf { it.toLong() }

internal fun VideoData.debugInfo() =
    "items = ${ranges.size}, transitions = ${transitions.size}, position = $seekPositionMs"
