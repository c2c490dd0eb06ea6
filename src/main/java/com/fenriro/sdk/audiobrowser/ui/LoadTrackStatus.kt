/*
 * Fetches a page of tracks of every type in descending sort order, passing offset and limit to the
 * loader, and turns the outcome into a loading status.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType

internal suspend fun loadTrackStatus(trackLoader: TrackLoader, category: TrackCategory?, filter: String, offset: Int, limit: Int): LoadingStatus {
    return when (val result = trackLoader.loadTracks(category, TrackType.ALL, SortOrder.DESC, filter, offset, limit)) {
        is Result.Data -> {
            // Each loaded track is wrapped with both boolean flags false.
            val list = result.data.map { track -> BrowserTrackData.Track(track, false, false) }
            if (list.isNotEmpty()) {
                LoadingStatus.Success(list)
            } else {
                // An empty page is an error at any offset. EmptyLibrary is used when the filter is
                // empty and TracksNotFound when a filter matched nothing. For example, a filtered
                // request at offset 40 that returns no tracks yields TracksNotFound.
                LoadingStatus.Error(
                    if (filter.isEmpty()) {
                        TrackLoadingException.EmptyLibrary()
                    } else {
                        TrackLoadingException.TracksNotFound()
                    }
                )
            }
        }
        is Result.Failure -> LoadingStatus.Error(result.exception)
    }
}
