/*
 * Transcription outcomes: Success holds the parsed response, Failure the thrown error; the three
 * object cases carry no data.
 */
package com.fenriro.sdk.veui.data.captions

sealed class LoadCaptionsResult {

    data class Success(val response: CaptionsApiResponse) : LoadCaptionsResult()

    object NoContent : LoadCaptionsResult()

    object NoInternetConnection : LoadCaptionsResult()

    object NotFound : LoadCaptionsResult()

    data class Failure(val error: Throwable) : LoadCaptionsResult()
}
