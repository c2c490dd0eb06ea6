/*
 * Immutable category record whose Moshi-generated adapter maps JSON key category_id to categoryId
 * and keeps the other three key names unchanged.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(@field:Json(name = "category_id") val categoryId: Int,
                             @field:Json(name = "name") val name: String,
                             @field:Json(name = "playlist") val playlist: String,
                             @field:Json(name = "groups") val groups: List<Group>)
