/*
 * Discards every log message, for callers that must pass a listener but want no output.
 */
package com.fenriro.sdk.core.ext

class SimpleLogListener : ExternalLogListener {

    override fun log(tag: String, message: String, level: Int, throwable: Throwable?) = Unit
}
