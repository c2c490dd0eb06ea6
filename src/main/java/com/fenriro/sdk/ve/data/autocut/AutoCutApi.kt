/*
 * Retrofit calls that take their full address per call through @Url and return raw response
 * bodies.
 */
package com.fenriro.sdk.ve.data.autocut

import okhttp3.ResponseBody
import retrofit2.http.Streaming
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.Url
import retrofit2.http.Body

interface AutoCutApi {

    @POST
    suspend fun getTracks(@Url url: String, @Body ids: SelectedTracksRequestBody): ResponseBody

    @GET
    suspend fun getTrack(@Url url: String): ResponseBody

    @Streaming
    @GET
    suspend fun getData(@Url url: String): ResponseBody

}
