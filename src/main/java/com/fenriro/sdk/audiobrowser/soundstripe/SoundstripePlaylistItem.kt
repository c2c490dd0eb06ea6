/*
 * Moshi model for one playlist resource: its id and type strings plus nested attribute and
 * relationship objects, each decoded by its own model class.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Json

/**
 * Every property is non-null with no default, so the generated adapter fails to decode when any of
 * these four keys is absent or null.
 */
@JsonClass(generateAdapter = true)
data class SoundstripePlaylistItem(
    @Json(name = "id") val id: String,
    @Json(name = "type") val type: String,
    @Json(name = "attributes") val attributes: SoundstripePlaylistAttributes,
    @Json(name = "relationships") val relationships: SoundstripePlaylistRelationships,
)
