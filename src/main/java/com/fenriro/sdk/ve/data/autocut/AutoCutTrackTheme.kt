package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect

/**
 * Class with pre-configured effects for an auto-cut video based on track with [trackId].
 *
 * @param trackId source track id from which [effects] were provided.
 * @param trackStart start time of the source track.
 * @param trackEnd end time of the source track.
 * @param videos list with settings of segments to generate an auto-cut video.
 * @param effects list of effects that are specific to the [trackId].
 */
data class AutoCutTrackTheme(
    val trackId: String,
    val trackStart: Long,
    val trackEnd: Long,
    val videos: List<VideoRecordRange>,
    val effects: List<VisualTimedEffect>,
)
