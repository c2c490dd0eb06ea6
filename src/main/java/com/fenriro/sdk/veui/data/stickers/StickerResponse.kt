/*
 * Top-level reply: a required StickerGifDTO list and a pagination block that may be null.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class StickerResponse(
    val data: List<StickerGifDTO>,
    val pagination: StickerPaginationDTO?,
)
