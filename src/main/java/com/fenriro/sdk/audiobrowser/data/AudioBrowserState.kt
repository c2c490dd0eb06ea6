/*
 * Immutable snapshot of the audio browser screen: loading status, loaded content, search text, and
 * the selected, downloaded and last chosen items.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

data class AudioBrowserState(
    val loadingStatus: LoadingStatus,
    val contentData: ContentData,
    val searchQuery: String,
    val selectedTrack: DurationTrackData?,
    val downloadedTrack: DurationTrackData?,
    val lastChosenItem: BrowserTrackData?
)
