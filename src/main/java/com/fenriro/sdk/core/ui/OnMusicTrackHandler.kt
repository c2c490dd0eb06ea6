package com.fenriro.sdk.core.ui

import com.fenriro.sdk.core.data.TrackData

/**
 * Receives the music track chosen in a music screen; null clears the track.
 */
interface OnMusicTrackHandler {
    fun handleMusicTrack(trackData: TrackData?)
}
