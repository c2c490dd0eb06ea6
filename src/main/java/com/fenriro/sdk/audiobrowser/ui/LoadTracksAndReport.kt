/*
 * Loads tracks for the browser and emits the outcome to the view model's action flow.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.data.ConnectionState
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadTracksAndReport(
    viewModel: AudioBrowserV1ViewModel,
    category: TrackCategory?,
    offset: Int,
    filter: String,
    trackLoader: TrackLoader,
    limit: Int
) {
    // Loads with a non-null category are refused when the connection is not CONNECTED. Loads with
    // a null category skip this check.
    if (category != null && viewModel.connectionLiveData.value != ConnectionState.CONNECTED) {
        viewModel.typeActionFlow.emit(AudioBrowserTypeAction.LostInternetConnection)
    } else {
        // Only a null-category load or the first page (offset 0) stops playback and starts a
        // progress job in this scope. A later page, such as offset 20 in a category, loads without
        // either.
        val delayProgressJob = if (category == null || offset == 0) {
            viewModel.stopPlayback()
            viewModel.showDelayedProgress(this)
        } else {
            null
        }
        val loadingStatus = viewModel.loadTracksInternal(category, filter, trackLoader, offset, limit)
        // The progress job is cancelled as soon as loading returns.
        delayProgressJob?.cancel()
        // A connection error from the loader is reported with the same lost-connection action as
        // the early check. Every other status is passed on as is.
        viewModel.typeActionFlow.emit(
            if (loadingStatus is LoadingStatus.Error
                && loadingStatus.error is TrackLoadingException.ConnectionError
            ) {
                AudioBrowserTypeAction.LostInternetConnection
            } else {
                AudioBrowserTypeAction.SetLoadingStatus(loadingStatus)
            }
        )
    }
}
