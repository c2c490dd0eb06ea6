/*
 * Forwards debug, warning and error messages, tagged with their Log level constants, to one
 * listener installed by init. Until init runs, or after release, every message is dropped
 * silently.
 */
package com.fenriro.sdk.core.ext

import android.util.Log

object SdkLogger {
    private const val TAG = "SdkLogger"

    private var externalLogListener: ExternalLogListener? = null

    fun debug(tag: String, message: String) {
        externalLogListener?.log(
            tag = tag,
            message = message,
            level = Log.DEBUG,
            throwable = null
        )
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        externalLogListener?.log(
            tag = tag,
            message = message,
            level = Log.ERROR,
            throwable = throwable
        )
    }

    fun warning(tag: String, message: String, throwable: Throwable? = null) {
        externalLogListener?.log(
            tag = tag,
            message = message,
            level = Log.WARN,
            throwable = throwable
        )
    }

    /**
     * A later init replaces the earlier listener rather than adding to it.
     */
    fun init(listener: ExternalLogListener) {
        externalLogListener = listener
    }

    fun release() {
        externalLogListener = null
    }
}
