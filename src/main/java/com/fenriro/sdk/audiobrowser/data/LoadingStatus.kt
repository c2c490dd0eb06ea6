package com.fenriro.sdk.audiobrowser.data

/**
 * Loading state of the list shown by the audio browser.
 */
sealed class LoadingStatus {
    data class InProgress(val isRetry: Boolean = false) : LoadingStatus()
    data class Success(val trackList: List<BrowserTrackData>) : LoadingStatus()
    data class SuccessLoadMore(val trackList: List<BrowserTrackData>) : LoadingStatus()
    data class Error(val error: TrackLoadingException) : LoadingStatus()
}
