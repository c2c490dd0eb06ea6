/*
 * Bundles video ranges and their transitions with a seek position that defaults to -1 when
 * omitted.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.transitions.TransitionData

data class VideoData(
    val ranges: List<VideoRecordRange>,
    val transitions: List<TransitionData>,
    val seekPositionMs: Long = -1L
)
