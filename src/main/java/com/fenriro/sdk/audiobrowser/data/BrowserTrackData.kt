/*
 * Entries a browser list can show: either a track category, or a track together with its playing
 * and downloading flags.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

sealed class BrowserTrackData {
    data class Category(val trackCategory: TrackCategory) : BrowserTrackData()
    data class Track(
        val durationTrackData: DurationTrackData,
        val isPlaying: Boolean,
        val isDownloading: Boolean,
    ) : BrowserTrackData()
}
