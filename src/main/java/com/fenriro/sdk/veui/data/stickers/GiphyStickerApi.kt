package com.fenriro.sdk.veui.data.stickers

import okhttp3.ResponseBody as g37
import retrofit2.http.GET as q23
import retrofit2.http.Url as st8
import retrofit2.http.Query as xh6

internal interface GiphyStickerApi {

    companion object {
        /**
         * Page size used when callers omit limit; getPredefined sends no limit.
         */
        const val DEFAULT_LIMIT = 50
    }

    /**
     * Every call may return null, so callers must handle a missing body.
     */
    @q23("stickers/trending")
    suspend fun getTrending(
        @xh6("offset") offset: Int,
        @xh6("rating") rating: String,
        @xh6("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse?

    @q23("stickers/search")
    suspend fun search(
        @xh6("q") query: String,
        @xh6("offset") offset: Int,
        @xh6("rating") rating: String,
        @xh6("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse?

    @q23("gifs/")
    suspend fun getPredefined(
        @xh6("offset") offset: Int,
        @xh6("ids") ids: String,
        @xh6("rating") rating: String
    ): StickerResponse?

    @q23
    suspend fun downloadStickerFile(@st8 fileUrl: String): g37?
}
