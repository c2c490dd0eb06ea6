package com.fenriro.sdk.audiobrowser.mubert

import okhttp3.ResponseBody as g37
import retrofit2.http.Streaming as kx7
import retrofit2.http.POST as lq5
import retrofit2.http.GET as q23
import retrofit2.http.Url as st8
import retrofit2.http.Body as t60

interface MubertApi {

    /**
     * MubertDownloader passes the complete remote URI string here, not a path relative to the
     * endpoint.
     */
    @kx7
    @q23
    suspend fun downloadFile(@st8 fileUrl: String): g37

    /**
     * Each string names a remote method; "RequestTrack" matches REQUEST_TRACK.
     */
    @lq5("GetServiceAccess")
    suspend fun getPAT(@t60 requestParams: GetPATRequest.GetPatRequestParams): GetPATRequest.GetPatResponse

    @lq5("GetPlayMusic")
    suspend fun loadChannels(@t60 requestParams: GetPlayMusicRequestParams): GetPlayMusicResponse

    @lq5("TrackStatus")
    suspend fun getTrackStatus(@t60 requestParams: TrackStatusRequestParams): TrackStatusResponse

    @lq5("RequestTrack")
    suspend fun requestTracks(@t60 requestParams: RequestTrackRequestParams): RequestTrackResponse

}
