/*
 * Toggles a track's favorite state through the source repository, then updates view-model state.
 * Any non-data result logs a warning, posts an error snackbar event and stops. On success the
 * local favorites list is adjusted for this track and the track lists refresh at once. Favorites
 * are then reloaded and, if that succeeds, replace the list and trigger another refresh.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.musiclibrary.validateFavoriteList
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun MusicLibraryViewModel.toggleFavoriteTrack(
    scope: CoroutineScope,
    track: AudioContent.TrackState,
    handleFavoriteData: Boolean
): Unit = with(audioBrowserManager.sourceRepository) {
    if (track.source.isFavorite.not()) {
        requestAddTrackToFavorites(track.source)
    } else {
        if (handleFavoriteData) {
            cancelSelectedFavoriteTrack(track)
        }
        requestRemoveTrackFromFavorites(track.source)
    }.also { result ->
        if (result !is Result.Data) {
            SdkLogger.warning("MusicLibrary", "Cannot ADD or REMOVE favorite track: check auth token!")
            _errorSnackbarData.postValue(Event(true))
            // This leaves the with block, which is the whole function body, so no state changes
            // after a failed request.
            return@with
        }
    }

    _favoriteTracksData.value = _favoriteTracksData.value?.validateFavoriteList(track)
    updateTrackLists()

    loadFavoriteTracksInternal().also { result ->
        if (result is AudioContentResult.Success) {
            if (handleFavoriteData) {
                cancelSelectedFavoriteTrack(track)
            }
            _favoriteTracksData.value = result.items.asTracks()
            updateTrackLists()
        }
    }
}
