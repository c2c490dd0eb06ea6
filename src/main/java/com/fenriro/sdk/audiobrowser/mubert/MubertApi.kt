/*
 * Declares the Retrofit calls used by the audio browser: a raw file download and four POST
 * requests whose JSON bodies and replies are converted by Moshi.
 */
package com.fenriro.sdk.audiobrowser.mubert

import okhttp3.ResponseBody
import retrofit2.http.Streaming
import retrofit2.http.POST
import retrofit2.http.GET
import retrofit2.http.Url
import retrofit2.http.Body

interface MubertApi {

    @Streaming
    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

    /**
     * Relative paths such as this are resolved against the base URL that MubertApiService sets.
     */
    @POST("GetServiceAccess")
    suspend fun getPAT(@Body requestParams: GetPATRequest.GetPatRequestParams): GetPATRequest.GetPatResponse

    @POST("GetPlayMusic")
    suspend fun loadChannels(@Body requestParams: GetPlayMusicRequestParams): GetPlayMusicResponse

    @POST("TrackStatus")
    suspend fun getTrackStatus(@Body requestParams: TrackStatusRequestParams): TrackStatusResponse

    @POST("RequestTrack")
    suspend fun requestTracks(@Body requestParams: RequestTrackRequestParams): RequestTrackResponse

}
