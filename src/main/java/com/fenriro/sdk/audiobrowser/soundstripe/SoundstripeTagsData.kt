/*
 * Represents one tag resource: its id and type strings, plus nested SoundstripeTagsAttributes read
 * from the "attributes" key.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeTagsData(
	@Json(name = "id") val id: String,
	@Json(name = "type") val type: String,
	@Json(name = "attributes") val attributes: SoundstripeTagsAttributes,
)
