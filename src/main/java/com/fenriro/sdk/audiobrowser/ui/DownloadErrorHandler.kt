/*
 * Turns a track loading failure into a view-model action. A connection error becomes the
 * lost-connection action; any other exception is wrapped in an error loading status. Both are
 * emitted with tryEmit, which does not suspend.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException

internal class DownloadErrorHandler(
    private val viewModel: AudioBrowserV1ViewModel) : (TrackLoadingException) -> Unit {
    override fun invoke(exception: TrackLoadingException) {
        if (exception is TrackLoadingException.ConnectionError) {
            viewModel.typeActionFlow.tryEmit(AudioBrowserTypeAction.LostInternetConnection)
        } else {
            viewModel.typeActionFlow.tryEmit(
                AudioBrowserTypeAction.SetLoadingStatus(
                    LoadingStatus.Error(exception)))
        }
    }
}
