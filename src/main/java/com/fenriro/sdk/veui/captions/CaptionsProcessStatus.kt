package com.fenriro.sdk.veui.captions

/**
 * Only Success carries captions, and only InProgress carries a value, which may be null. The
 * object states carry no data.
 */
sealed class CaptionsProcessStatus {
    /**
     * Initial state
     */
    object Default : CaptionsProcessStatus()

    /**
     * Generation in progress
     *
     * @param code generation progress, may be null
     */
    data class InProgress(val code: Int? = null) : CaptionsProcessStatus()

    /**
     * Generation went fine
     * @param captions list of generated captions
     */
    data class Success(val captions: List<CaptionsData>) : CaptionsProcessStatus()

    /**
     * No speech in audio track
     */
    object NoSpeechRecognized : CaptionsProcessStatus()

    /**
     * No internet connection
     */
    object NoInternetConnection : CaptionsProcessStatus()

    /**
     * Theres some issue during processing
     */
    object Failure : CaptionsProcessStatus()

    /**
     * Generation canceled
     */
    object Canceled : CaptionsProcessStatus()
}
