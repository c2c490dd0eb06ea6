/*
 * Retrofit declarations for Giphy sticker trending, search and lookup by IDs, plus a raw download
 * by absolute URL; relative paths resolve against the service's base URL.
 */
package com.fenriro.sdk.veui.data.stickers

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url
import retrofit2.http.Query

internal interface GiphyStickerApi {

    companion object {
        /**
         * Page size for trending and search when the caller passes none; getPredefined sends no
         * limit.
         */
        const val DEFAULT_LIMIT = 50
    }

    @GET("stickers/trending")
    suspend fun getTrending(
        @Query("offset") offset: Int,
        @Query("rating") rating: String,
        @Query("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse?

    @GET("stickers/search")
    suspend fun search(
        @Query("q") query: String,
        @Query("offset") offset: Int,
        @Query("rating") rating: String,
        @Query("limit") limit: Int = DEFAULT_LIMIT
    ): StickerResponse?

    @GET("gifs/")
    suspend fun getPredefined(
        @Query("offset") offset: Int,
        @Query("ids") ids: String,
        @Query("rating") rating: String
    ): StickerResponse?

    @GET
    suspend fun downloadStickerFile(@Url fileUrl: String): ResponseBody?
}
