/*
 * Holds one parcelable page of browse results: trending and full track lists, category groups, and
 * optional parameters for the next page. buildMusicLibraryFeatured turns it into a MainContent for
 * the featured screen, using trending tracks, playlists, genres and artists.
 */
package com.fenriro.sdk.audiobrowser.data

import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.MainContent
import kotlinx.parcelize.Parcelize

@Parcelize
data class Content(
    val trendingTracks: List<AudioSource>,
    val allTracks: List<AudioSource>,
    val playlists: List<AudioContentCategory>,
    val genres: List<AudioContentCategory>,
    val moods: List<AudioContentCategory>,
    val artists: List<AudioContentCategory>,
    val nextPage: PaginationParams?
) : Parcelable {

    /**
     * Wraps each trending track in a TrackState and each category in a Category, keeping list
     * order; a track is flagged when its id equals the selected track's source id.
     */
    fun buildMusicLibraryFeatured(selectedTrack: AudioContent.TrackState?): MainContent {
        return MainContent(
            trendingTracks.map {
                // Marks the track matching the currently selected one
                AudioContent.TrackState(
                    it,
                    it.id == selectedTrack?.source?.id,
                    false
                )
            },
            playlists.map { AudioContent.Category(it) },
            genres.map { AudioContent.Category(it) },
            artists.map { AudioContent.Category(it) },
            null
        )
    }
}
