/*
 * Declares the Retrofit calls of the captions service. upload sends a video body with PUT, and
 * transcribe sends a POST whose JSON reply is read into CaptionsApiResponse. The caller passes the
 * full request URL through @Url.
 */
package com.fenriro.sdk.veui.data.captions

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

interface CaptionsApi {
    /**
     * The reply is wrapped in Response so callers can check the HTTP status; its body is null when
     * the call fails.
     */
    @POST
    suspend fun transcribe(
        @Url baseUrl: String,
        @Query("api_key") apiKey: String,
        @Query("key") location: String,
        @Query("keep_alive") keepAlive: String,
    ): Response<CaptionsApiResponse>

    @PUT
    @Headers(
        "Content-Type: video/mp4"
    )
    suspend fun upload(
        @Url baseUrl: String,
        @Header("Content-Language") languageCode: String,
        @Query("key") apiKey: String,
        @Body body: RequestBody,
    ): Response<Void>
}
