package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import kotlinx.parcelize.Parcelize

/**
 * Parameters for the V2 audio browser
 *
 * @property observeActiveAudioTrack a flag if the audio browser should observe the active audio track
 * @property lastTrack last used track
 * @property trackType type of the track
 * @property minTrackDurationMs a min duration for track in milliseconds
 * @property videoDurationMs a duration of video in milliseconds
 * @property fromPositionMs an offset of video time in milliseconds
 * @property requireCutting specifies is track cutting required
 */
@Parcelize
data class AudioBrowserV2Args(
    val observeActiveAudioTrack: Boolean = false,
    val lastTrack: TrackData? = null,
    val trackType: TrackType = TrackType.ALL,
    val minTrackDurationMs: Long,
    val videoDurationMs: Long,
    val fromPositionMs: Long,
    val requireCutting: Boolean = true,
) : Parcelable
