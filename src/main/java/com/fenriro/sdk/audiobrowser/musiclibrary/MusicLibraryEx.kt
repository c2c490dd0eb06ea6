/*
 * Turns music-library track responses into AudioSource objects marked as remote, and keeps the
 * favorite flag on lists of track states in step with a favorites list. mapFavoriteTracks marks
 * each track by whether its source id is in the favorites list. validateFavoriteList adds one
 * track to a favorites list or removes it, based on that track's current flag.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.net.Uri
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import java.util.concurrent.TimeUnit

/**
 * duration goes through parseNsToMs. The url is stored both parsed as a Uri and as the plain
 * string.
 */
fun MusicLibraryTrackResponse.asAudioSource(isFavorite: Boolean): AudioSource {
    return AudioSource(
        id = trackId,
        title = title,
        uri = Uri.parse(url),
        durationMs = duration.parseNsToMs(),
        subtitle = subtitle,
        imageUrl = imageUrl,
        isFavorite = isFavorite,
        trackSource = TrackSource.REMOTE,
        sourceUrl = url
    )
}

/**
 * The music library reports durations in nanoseconds.
 */
internal fun Long.parseNsToMs(): Long = TimeUnit.NANOSECONDS.toMillis(this)

/**
 * Keeps the input order and copies every track. A null favorites list marks every track as not
 * favorite. Each track scans the whole favorites list, so the work grows as the product of the two
 * sizes.
 */
fun mapFavoriteTracks(
    trackList: List<AudioContent.TrackState>,
    favoriteList: List<AudioContent.TrackState>?
): List<AudioContent.TrackState> {
    val result = ArrayList<AudioContent.TrackState>(trackList.size)
    trackList.forEach { track ->
        result.add(
            track.copy(
                source = track.source.copy(
                    isFavorite = favoriteList?.any { it.source.id == track.source.id } == true
                )
            )
        )
    }
    return result
}

/**
 * Toggles the track against this list: a track already marked favorite has every entry with its id
 * removed, while an unmarked one is put first as a favorite copy, with the existing entries kept
 * after it unchanged; e.g. [A, B] with an unmarked C gives [C(favorite), A, B].
 */
fun List<AudioContent.TrackState>.validateFavoriteList(track: AudioContent.TrackState): List<AudioContent.TrackState> {
    return if (track.source.isFavorite) filterNot { it.source.id == track.source.id } else {
        mutableListOf<AudioContent.TrackState>(track.copy(source = track.source.copy(isFavorite = true))).also { it.addAll(this) }
    }
}
