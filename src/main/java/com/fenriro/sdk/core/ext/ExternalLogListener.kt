/*
 * Callback that receives each log entry with its level and optional throwable.
 */
package com.fenriro.sdk.core.ext

interface ExternalLogListener {
    fun log(tag: String, message: String, level: Int, throwable: Throwable?)
}
