package com.fenriro.sdk.ve.data.autocut

import okhttp3.ResponseBody as g37
import retrofit2.http.Streaming as kx7
import retrofit2.http.POST as lq5
import retrofit2.http.GET as q23
import retrofit2.http.Url as st8
import retrofit2.http.Body as t60

/**
 * Each call is given its endpoint as url rather than a fixed path.
 */
interface AutoCutApi {

    @lq5
    suspend fun getTracks(@st8 url: String, @t60 ids: SelectedTracksRequestBody): g37

    @q23
    suspend fun getTrack(@st8 url: String): g37

    @kx7
    @q23
    suspend fun getData(@st8 url: String): g37

}
