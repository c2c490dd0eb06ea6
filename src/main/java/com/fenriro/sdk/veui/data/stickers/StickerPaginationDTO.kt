/*
 * Pagination block: JSON total_count maps to totalCount and count maps to returnedCount, and all
 * three are required integers.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StickerPaginationDTO(
    @Json(name = "offset") val offset: Int,
    @Json(name = "total_count") val totalCount: Int,
    @Json(name = "count") val returnedCount: Int,
)
