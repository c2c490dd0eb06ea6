/*
 * Models a playlists response: a "data" list of SoundstripePlaylistItem plus SoundstripeLinks
 * under "links". Both keys are required.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripePlaylistsResponse(
    @Json(name = "data") val data: List<SoundstripePlaylistItem>,
    @Json(name = "links") val links: SoundstripeLinks,
)
