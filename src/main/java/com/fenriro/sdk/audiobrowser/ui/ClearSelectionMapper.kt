/*
 * Drops every non-track item from a browser list and returns copies of the remaining tracks with
 * their downloading flag cleared.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

internal object ClearSelectionMapper : (List<BrowserTrackData>) -> List<BrowserTrackData> {
    override fun invoke(initialList: List<BrowserTrackData>): List<BrowserTrackData> {
        return initialList.filterIsInstance<BrowserTrackData.Track>()
            .map {
                it.copy(isDownloading = false)
            }
    }
}
