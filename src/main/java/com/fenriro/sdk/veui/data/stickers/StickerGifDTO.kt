/*
 * Describes the JSON of one Giphy sticker entry for Moshi's generated adapters. Each rendition and
 * its URL may be null, so missing images still parse and are filtered out later.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StickerGifDTO(
    @Json(name = "id") val id: String,
    @Json(name = "images") val images: Images,
    @Json(name = "title") val title: String
) {
    @JsonClass(generateAdapter = true)
    data class Images(
        @Json(name = "fixed_height_small") val preview: GifData?,
        @Json(name = "original") val original: GifData?
    )

    @JsonClass(generateAdapter = true)
    data class GifData(@Json(name = "url") val url: String?)
}
