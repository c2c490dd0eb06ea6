package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import kotlinx.parcelize.Parcelize

/**
 * Parameters for the first-version audio browser
 *
 * @property observeActiveAudioTrack a flag if the audio browser should observe the active audio track
 * @property lastTrack last used track
 * @property trackType type of the track
 * @property minTrackDurationMs a min duration for track in milliseconds
 */
@Parcelize
data class AudioBrowserArgs(
    val observeActiveAudioTrack: Boolean = false,
    val lastTrack: TrackData? = null,
    val trackType: TrackType = TrackType.ALL,
    val minTrackDurationMs: Long,
) : Parcelable
