/*
 * Upload outcome: Success carries the location; the two error objects carry nothing.
 */
package com.fenriro.sdk.veui.data.captions

sealed class CaptionsUploadResult {

    data class Success(val location: String) : CaptionsUploadResult()

    object NoSpeechRecognisedError : CaptionsUploadResult()

    object InternetConnectionError : CaptionsUploadResult()
}
