/*
 * Moshi model for a playlist's links to its categories and songs; both keys must be present and
 * non-null for decoding to succeed.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

@JsonClass(generateAdapter = true)
data class SoundstripePlaylistRelationships(
    @Json(name = "playlist_categories") val playlistCategories: SoundstripePlaylistCategories,
    @Json(name = "songs") val songs: SoundstripePlaylistSongsData,
)
