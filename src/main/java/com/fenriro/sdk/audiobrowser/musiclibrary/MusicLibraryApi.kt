/*
 * Declares the Retrofit suspend calls used by the music library client. Each call takes its whole
 * request URL through @Url, and an absolute URL given there replaces the Retrofit base URL. Every
 * call returns the raw ResponseBody and leaves decoding to the caller. The paged endpoints POST a
 * PageRequestParams body, search POSTs a SearchRequestParams body, and both are serialized by the
 * converter configured on the Retrofit instance.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Describe all API requests
 */
interface MusicLibraryApi {

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    /**
     * Favorites are added, and below removed, by POSTing to the given URL with no request body.
     */
    @POST
    suspend fun addFavoriteTrack(@Url addFavoriteUrl: String): ResponseBody

    @POST
    suspend fun removeFavoriteTrack(@Url removeFavoriteUrl: String): ResponseBody

    @POST
    suspend fun requestHomePage(@Url homeUrl: String): ResponseBody

    @POST
    suspend fun requestCollections(
        @Url collectionsUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody

    @POST
    suspend fun requestCollectionTracks(
        @Url collectionTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody

    @POST
    suspend fun requestGenres(@Url genresUrl: String, @Body requestParams: PageRequestParams): ResponseBody

    @POST
    suspend fun requestGenreTracks(
        @Url genreTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody

    @POST
    suspend fun requestFavoriteTracks(
        @Url favoriteTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody

    @POST
    suspend fun requestAllTracks(
        @Url tracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody

    @POST
    suspend fun requestRecentTracks(
        @Url recentTracksUrl: String,
        @Body requestParams: PageRequestParams,
    ): ResponseBody

    @POST
    suspend fun searchTracks(
        @Url searchTracksUrl: String,
        @Body requestParams: SearchRequestParams,
    ): ResponseBody
}
