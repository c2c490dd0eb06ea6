/*
 * Contract for fetching paged sticker bundles, either by search query or by predefined ids, and
 * for downloading a single sticker from a URL into a given file.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.veui.domain.StickerBundle
import java.io.File

interface StickerLoader {
    @Throws(StickerLoadingException::class)
    suspend fun loadStickers(query: String, offset: Int): StickerBundle?

    @Throws(StickerLoadingException::class)
    suspend fun loadPredefinedStickers(ids: String, offset: Int): StickerBundle?

    @Throws(
        StickerLoadingException.DataSourceUnavailable::class,
        StickerLoadingException.NoDataSourceConnection::class,
        StickerLoadingException.NotFound::class
    )
    /**
     * Declares only three of the four StickerLoadingException cases; LoadMore is not among them.
     */
    suspend fun loadStickerFile(destinationFile: File, url: String)
}
