/*
 * Holds the page offset, the page item count and the overall total for sticker paging.
 */
package com.fenriro.sdk.veui.domain

data class StickerPaginationResult(
    val offset: Int,
    val totalCount: Int,
    val count: Int
)
