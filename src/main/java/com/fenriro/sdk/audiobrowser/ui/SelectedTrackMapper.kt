/*
 * Keeps only the tracks of a browser list. It sets isDownloading on the track whose id matches the
 * started download and clears it on every other track.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

internal class SelectedTrackMapper(
    private val track: AudioBrowserStateAction.StartDownloadingTrack) : (List<BrowserTrackData>) -> List<BrowserTrackData> {
    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> {
        return initialList.filterIsInstance<BrowserTrackData.Track>()
            .map {
                it.copy(isDownloading = it.durationTrackData.id == track.track.id)
            }
    }
}
