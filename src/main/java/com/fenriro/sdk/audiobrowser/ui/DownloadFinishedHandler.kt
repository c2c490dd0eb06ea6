/*
 * Forwards the updated track data of a finished download to the view model as a finish-downloading
 * action.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

internal class DownloadFinishedHandler(
    private val viewModel: AudioBrowserV1ViewModel) : (DurationTrackData) -> Unit {
    override fun invoke(updatedTrackData: DurationTrackData) {
        viewModel.typeActionFlow.tryEmit(AudioBrowserTypeAction.FinishDownloadingTrack(updatedTrackData))
    }
}
