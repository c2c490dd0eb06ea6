/*
 * Defines the closed set of actions for an audio content browser. Singleton objects cover actions
 * that need no data, such as navigation, errors and track operations. Data classes carry a
 * category, a pair of categories, or a chosen track with optional raw sound data. Every action is
 * Parcelable, so it can be written to a Bundle or passed between components.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.parcelize.Parcelize

sealed class AudioContentAction : Parcelable {

    /**
     * True only for DownloadTrack, PlayTrack and LoadMoreTracks. Every navigation action,
     * ShowError and ApplyTrack return false.
     */
    val isTrackAction: Boolean
        get() = this is DownloadTrack || this is PlayTrack || this is LoadMoreTracks

    @Parcelize
    object OpenMain : AudioContentAction()

    @Parcelize
    object OpenFavorite : AudioContentAction()

    @Parcelize
    object OpenRecent : AudioContentAction()

    @Parcelize
    object OpenSearch : AudioContentAction()

    @Parcelize
    data class OpenCategory(
        val category: AudioContentCategory,
    ) : AudioContentAction()

    @Parcelize
    data class OpenTracks(
        val category: AudioContentCategory,
    ) : AudioContentAction()

    @Parcelize
    object OpenAllCategories : AudioContentAction()

    @Parcelize
    object OpenAllPlaylists : AudioContentAction()

    @Parcelize
    object OpenAllArtists : AudioContentAction()

    @Parcelize
    object OpenAllPopular : AudioContentAction()

    @Parcelize
    data class OpenTracksByCategory(
        val category: AudioContentCategory,
        val soundstripeTag: AudioContentCategory,
    ) : AudioContentAction()

    @Parcelize
    object OpenAllGenres : AudioContentAction()

    @Parcelize
    object DownloadTrack : AudioContentAction()

    @Parcelize
    object ShowError : AudioContentAction()

    @Parcelize
    object PlayTrack : AudioContentAction()

    @Parcelize
    object LoadMoreTracks : AudioContentAction()

    /**
     * soundRawData is nullable, so a track can be applied with or without raw sound data attached.
     */
    @Parcelize
    data class ApplyTrack(
        val track: AudioSource,
        val soundRawData: SoundRawData?,
    ) : AudioContentAction()
}
