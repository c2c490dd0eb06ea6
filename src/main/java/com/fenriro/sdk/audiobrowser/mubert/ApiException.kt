/*
 * Exception carrying a numeric code, with text as its message.
 */
package com.fenriro.sdk.audiobrowser.mubert

data class ApiException(
    val code: Int,
    val text: String
) : Exception(text)
