/*
 * Describes one theme: the soundtrack's id, name, artist, URLs, start, end and duration, together
 * with the video ranges and the timed visual effects that go with it.
 */
package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect

data class AutoCutTheme(
    val trackId: String,
    val trackStart: Long,
    val trackEnd: Long,
    val trackDuration: Long,
    val trackName: String,
    val trackArtist: String,
    val trackUrl: String,
    val trackImg: String,
    val videos: List<VideoRecordRange>,
    val effects: List<VisualTimedEffect>
)
