package com.fenriro.sdk.ve.data.autocut

import unnamed.g37
import unnamed.kx7
import unnamed.lq5
import unnamed.q23
import unnamed.st8
import unnamed.t60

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
