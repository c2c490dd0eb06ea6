/*
 * Pairs one page of stickers with pagination data, which may be null.
 */
package com.fenriro.sdk.veui.domain

data class StickerBundle(
    val stickers: List<Sticker>,
    val pagination: StickerPaginationResult?
)
