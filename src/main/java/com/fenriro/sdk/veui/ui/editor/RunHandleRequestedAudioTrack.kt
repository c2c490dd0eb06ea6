package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import java.io.File
import unnamed.UriFileConverter

private suspend fun EditorViewModel.runHandleRequestedAudioTrack(track: TrackData) {
    // Drops music-library tracks and any track with the requested id, so the requested track
    // appears only once; every remaining track is reset to not downloaded and unselected.
    val tracks: List<AutoCutTrackState> = autoCutTracksStateFlow.value.filter { trackState ->
        !trackState.autoCutTrack.isFromMusicLibrary
                && trackState.autoCutTrack.id != track.id.toString()
    }.map { trackState ->
        // reset state
        trackState.copy(downloadState = AutoCutDownloadState.Default, selected = false)
    }

    SdkLogger.debug("AutoCut", "Handle requested track in Recommended Sound = $track")

    val autoCutTrack = AutoCutTrack(
        id = track.id.toString(),
        title = track.title,
        type = track.subtitle,
        subtitle = track.artist ?: "",
        sourceURL = track.sourceUrl,
        coverURL = track.coverUrl,
        startUs = track.fromMs,
        endUs = track.toMs,
        durationUs = track.durationMs(),
        isFromMusicLibrary = true,
    )
    // The requested track goes first, already marked Done because it has a local file, followed by
    // the reset tracks.
    autoCutTracksStateFlow.emit(
        listOf(
            AutoCutTrackState(
                downloadState = AutoCutDownloadState.Done,
                selected = false,
                autoCutTrack = autoCutTrack
            )
        ) + tracks
    )
    scrollToStartRecommendedSounds = Event(true)

    // The track is applied from its local copy, not from sourceURL.
    val trackFile: File = UriFileConverter.toFile(track.localUri)
    applyAutoCutMusic(id = track.id.toString(), trackFile = trackFile)
}
