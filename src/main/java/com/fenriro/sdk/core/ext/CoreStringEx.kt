package com.fenriro.sdk.core.ext

import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

// use Java Pattern to handle host and path validation
private val hostPattern = Pattern.compile("^[a-zA-Z0-9.-]+$")
private val pathPattern = Pattern.compile("^[a-zA-Z0-9-._~/]+$")

fun String.extractTextLink(): String? = try {

    val url = URL(this.trim())

    val host = url.host
    val path = url.path
    val protocol = url.protocol

    when {
        // check for HTTP/HTTPS protocol
        !protocol.startsWith("http") -> null

        // check host and path for valid characters
        !isValidHost(host) || !isValidPath(path) -> null

        // check host name for empty
        host
            .removePrefix("www.")
            .isEmpty() -> null

        else -> host.removePrefix("www.")
    }
} catch (mue: MalformedURLException) {
    null
}

private fun isValidHost(host: String): Boolean = hostPattern.matcher(host).matches()
private fun isValidPath(path: String): Boolean = if (path.isNotBlank()) pathPattern.matcher(path).matches() else true
