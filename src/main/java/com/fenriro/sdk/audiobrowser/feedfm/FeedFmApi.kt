/*
 * Declares the Retrofit endpoints: loadData fetches the catalog JSON for conversion into
 * FeedFmResponse, and downloadFile streams the body of any absolute URL without buffering it.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import okhttp3.ResponseBody
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FeedFmApi {

    @Headers("Cache-Control: max-age=86400")
    @GET("/response.json")
    suspend fun loadData(@HeaderMap headers: Map<String, String>): FeedFmResponse

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl:String, @HeaderMap headers: Map<String, String>): ResponseBody
}
