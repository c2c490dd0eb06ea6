package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.mubert.ApiException

/**
 * Turns an error answered by a music service into the failure shown to the user.
 */
interface ApiExceptionParser {
    fun parse(e: ApiException): TrackLoadingException
}
