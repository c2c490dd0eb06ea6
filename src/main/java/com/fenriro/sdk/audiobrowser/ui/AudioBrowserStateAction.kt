package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData

/**
 * Changes of the tracks shown in the V1 browser's state.
 */
internal sealed class AudioBrowserStateAction {
    data class StartDownloadingTrack(val track: DurationTrackData) : AudioBrowserStateAction()
}
