/*
 * Bundles trending tracks, playlists, genres and artists with an optional error. The two
 * extensions split artists by data.others into main (false) and other (true) lists.
 */
package com.fenriro.sdk.audiobrowser.domain

data class MainContent(
    val trendingTracks: List<AudioContent.TrackState>,
    val playlists: List<AudioContent.Category>,
    val genres: List<AudioContent.Category>,
    val artists: List<AudioContent.Category>,
    val error: AudioContentResult.Error?
)

internal fun MainContent.mainArtists(): List<AudioContent.Category> = artists.filter { !it.data.others }

internal fun MainContent.otherArtists(): List<AudioContent.Category> =
    artists.filter {
        it.data.others
    }
