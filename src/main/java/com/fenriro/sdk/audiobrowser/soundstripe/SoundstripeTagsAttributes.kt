/*
 * Holds a tag's name and category, both required non-null strings.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundstripeTagsAttributes(
	@Json(name = "name") val name: String,
	@Json(name = "category") val category: String,
)
