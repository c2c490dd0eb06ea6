package com.fenriro.sdk.veui.data

/**
 * Told when voice recording fails.
 */
interface VoiceRecorderErrorListener {
    fun onError(e: Throwable)
}
