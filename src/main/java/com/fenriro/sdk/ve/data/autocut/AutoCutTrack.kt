package com.fenriro.sdk.ve.data.autocut

/**
 * trackDuration is stored on its own; nothing here derives it from trackStart and trackEnd.
 */
data class AutoCutTrack(

    // id of autocut track
    val id: String,
    val trackName: String,
    val subtitle: String,
    val artist: String,
    val trackUrl: String,
    val imageUrl: String,
    // start time in milliseconds in origin track
    val trackStart: Long,
    // end time in milliseconds in origin track
    val trackEnd: Long,
    val trackDuration: Long,
    val isFromMusicLibrary: Boolean,
)
