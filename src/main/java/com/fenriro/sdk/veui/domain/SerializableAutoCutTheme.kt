package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

/**
 * One AutoCut theme saved with the session: its track and the clips and effects made for it.
 */
@Keep
data class SerializableAutoCutTheme(
    val trackId: String,
    val trackName: String,
    val trackArtist: String,
    val trackUrl: String,
    val trackCoverUrl: String,
    val trackImgUrl: String = "",
    val trackStart: Long,
    val trackEnd: Long,
    val trackDuration: Long,
    val subtitle: String = "",
    val effects: List<SerializableTimedEffectParams>,
    val videos: List<SerializableVideoParams.SerializableVideoSourceParams>
)
