/*
 * Merges a featured-content result with a favorites result. On success it can refresh the cached
 * favorite tracks, publishes home data with trending tracks mapped against them, and sets loading
 * to idle. On failure it logs and reports an error.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.musiclibrary.mapFavoriteTracks
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.ext.SdkLogger

internal inline fun MusicLibraryViewModel.combineFeaturedResults(
    result: AudioContentResult,
    favResult: AudioContentResult
) {
    if (result is AudioContentResult.SuccessLoadFeatured) {
        if (favResult is AudioContentResult.Success) {
            val favList = mutableListOf<AudioContent.TrackState>()
            favList.addAll(favResult.items.asTracks())
            // This is set synchronously, so the mapping below reads this list. If favorites
            // failed, the previous value is used.
            _favoriteTracksData.value = favList
        }
        _homeData.postValue(result.main.copy(mapFavoriteTracks(result.main.trendingTracks, _favoriteTracksData.value)))
        audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
    } else {
        SdkLogger.warning("MusicLibrary", "Cannot load featured data")
        // The flag is true when home data is already neither null nor empty.
        proceedLoadingError(result, !isNullOrEmpty(_homeData.value))
    }
}
