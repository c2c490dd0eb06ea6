/*
 * Describes, as a sealed hierarchy, every action the audio browser screen can receive, so a `when`
 * over it can be checked for exhaustiveness. Payload-free actions are singleton objects, while
 * data classes carry the track, category, query or status they act on and compare by value.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

internal sealed class AudioBrowserTypeAction {
    object LoadInitialData : AudioBrowserTypeAction()
    data class PerformSearch(val query: String) : AudioBrowserTypeAction()
    /**
     * Omitting `replaceExisting` passes false.
     */
    data class OpenCategory(val data: BrowserTrackData.Category, val replaceExisting: Boolean = false) : AudioBrowserTypeAction()
    data class TogglePlayback(val track: DurationTrackData) : AudioBrowserTypeAction()
    object PauseSelectedTrack : AudioBrowserTypeAction()
    object ResumeSelectedTrack : AudioBrowserTypeAction()
    object ResetSelectedTrack : AudioBrowserTypeAction()
    object LoadMoreTracks : AudioBrowserTypeAction()
    object RetryLastOperation : AudioBrowserTypeAction()
    object Back : AudioBrowserTypeAction()

    object UpdateLibrary : AudioBrowserTypeAction()
    object AskLibraryPermissions : AudioBrowserTypeAction()
    object OpenLibrary : AudioBrowserTypeAction()

    /**
     * Network changes arrive as a pair of separate actions rather than one action carrying a flag.
     */
    object LostInternetConnection : AudioBrowserTypeAction()
    object RestoreInternetConnection : AudioBrowserTypeAction()

    object ResetActiveAudioTrack : AudioBrowserTypeAction()

    /**
     * Only the start of a download carries the category title; finishing identifies the download
     * by track alone.
     */
    data class StartDownloadingTrack(val track: DurationTrackData, val categoryTitle: String) : AudioBrowserTypeAction()
    data class FinishDownloadingTrack(val track: DurationTrackData) : AudioBrowserTypeAction()

    data class SetLoadingStatus(val status: LoadingStatus) : AudioBrowserTypeAction()
}
