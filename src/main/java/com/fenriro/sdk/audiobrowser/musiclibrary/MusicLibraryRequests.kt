/*
 * Turns org.json objects from music library responses into response models. Single tracks and
 * playlists map key by key, and page parameters read two integers. The home page builds three
 * lists by running the track or playlist mapper over each element of its arrays. Every getter
 * without OrNull throws JSONException when its key is absent, so one bad element fails the whole
 * home page.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.fenriro.sdk.core.ext.getStringOrNull
import org.json.JSONObject

private const val KEY_IMAGE_URL = "image_url"
private const val KEY_ARTIST = "artist"
private const val KEY_ALBUM = "album"
private const val KEY_PLAYLIST_ID = "playlist_id"
private const val KEY_TITLE = "title"
private const val KEY_DURATION = "duration"
private const val KEY_GENRE = "genre"
private const val KEY_MOOD = "mood"
private const val KEY_SUBTITLE = "subtitle"
private const val KEY_URL = "url"
private const val KEY_EXTERNAL_ID = "external_id"
private const val KEY_NUMBER = "number"
private const val KEY_SIZE = "size"

/**
 * Default page size that PageParams uses when no size is passed to its constructor.
 */
const val ITEMS_PER_PAGE_NUMBER = 500

fun JSONObject.deserializeMusicLibraryCategory() = MusicLibraryPlaylistResponse(
    id = getString(KEY_PLAYLIST_ID),
    title = getString(KEY_TITLE),
    imageUrl = getStringOrNull(KEY_IMAGE_URL)
)

fun JSONObject.deserializeMusicLibraryTrack() = MusicLibraryTrackResponse(
    trackId = getString(KEY_EXTERNAL_ID),
    title = getString(KEY_TITLE),
    subtitle = getString(KEY_SUBTITLE),
    artist = getString(KEY_ARTIST),
    album = getString(KEY_ALBUM),
    duration = getLong(KEY_DURATION),
    url = getString(KEY_URL),
    genre = getStringOrNull(KEY_GENRE),
    mood = getStringOrNull(KEY_MOOD),
    imageUrl = this.getStringOrNull(KEY_IMAGE_URL)
)

/**
 * Both keys are required here; unlike the PageParams constructor, this never falls back to
 * ITEMS_PER_PAGE_NUMBER when size is absent.
 */
fun JSONObject.deserializePageParams() = PageParams(
    pageNumber = getInt(KEY_NUMBER),
    size = getInt(KEY_SIZE)
)

fun JSONObject.deserializeMusicLibraryHome() = RequestHomePageResponse(
    popularTracks = getJSONArray("popular_tracks")
        .let { jsonArray ->
            mutableListOf<MusicLibraryTrackResponse>().apply {
                // Walking by index keeps the array order; an empty array yields an empty list,
                // while a missing popular_tracks key throws.
                repeat(jsonArray.length()) { index ->
                    add(jsonArray.getJSONObject(index).deserializeMusicLibraryTrack())
                }
            }
        },
    genrePlaylists = getJSONArray("genre_playlists")
        .let { jsonArray ->
            mutableListOf<MusicLibraryPlaylistResponse>().apply {
                repeat(jsonArray.length()) { index ->
                    add(jsonArray.getJSONObject(index).deserializeMusicLibraryCategory())
                }
            }
        },
    collections = getJSONArray("collections")
        .let { jsonArray ->
            mutableListOf<MusicLibraryPlaylistResponse>().apply {
                repeat(jsonArray.length()) { index ->
                    add(jsonArray.getJSONObject(index).deserializeMusicLibraryCategory())
                }
            }
        }
)
