/*
 * Declares the Soundstripe gateway endpoints as Retrofit suspend functions: paged song listing,
 * search, tag and playlist queries, a single-song lookup and a streaming download. Paging is
 * passed through the page[number] and page[size] query parameters. Most calls decode into Moshi
 * response types, while playlist tracks and downloads return a raw ResponseBody for the caller to
 * parse or stream.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface SoundstripeApi {

    /**
     * A leading slash resolves the path from the host root and replaces any path in the base URL.
     * Paths without one, such as v1/songs/{song_id}, are resolved relative to the base URL.
     */
    @GET("/v1/songs?include=songs.audio_files")
    suspend fun getTracks(
        @Query("page[number]")
        pageNumber: Int,
        @Query("page[size]")
        pageSize: Int
    ): SoundstripeResponse

    @GET("/v1/songs?")
    suspend fun searchTracks(
        @Query("filter[q]")
        query: String,
        @Query("page[number]")
        pageNumber: Int,
        @Query("page[size]")
        pageSize: Int
    ): SoundstripeResponse

    @GET("v1/songs/{song_id}")
    suspend fun getTrackById(
        @Path("song_id")
        songId: String
    ): SoundstripeSongsResponse

    @GET("v1/playlists/{Id}?include=songs.audio_files,songs.artists")
    suspend fun getPlaylistTracks(
        @Path("Id")
        playlistId: String,
        @Query("page[number]")
        pageNumber: Int,
        @Query("page[size]")
        pageSize: Int
    ): ResponseBody

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    @GET("/v1/playlists")
    suspend fun getPlaylists(
        @Query("page[number]")
        pageNumber: Int,
        @Query("page[size]")
        pageSize: Int
    ): SoundstripePlaylistsResponse

    @GET("v1/tags")
    suspend fun getTags(
        @Query("filter[category]")
        category: String,
        @Query("page[number]")
        pageNumber: Int,
        @Query("page[size]")
        pageSize: Int
    ): SoundstripeTagsResponse

    /**
     * Each map entry becomes its own query parameter, sent alongside the paging parameters.
     */
    @GET("v1/songs")
    suspend fun getTracksByTag(
        @QueryMap filter: Map<String, String>,
        @Query("page[number]")
        pageNumber: Int,
        @Query("page[size]")
        pageSize: Int
    ): SoundstripeResponse

}
