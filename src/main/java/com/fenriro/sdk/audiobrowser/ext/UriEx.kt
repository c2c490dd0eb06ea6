package com.fenriro.sdk.audiobrowser.ext

import android.net.Uri

/**
 * Size 200 appends w=200 and h=200. Null or empty input gives Uri.EMPTY.
 */
fun String?.buildScaledPreviewUri(size: Int): Uri {
    if (this == null || isEmpty()) {
        return Uri.EMPTY
    }
    // appendQueryParameter encodes the key itself, so keys carry no "="
    return Uri.parse(this)
        .buildUpon()
        .run {
            appendQueryParameter("w", size.toString())
            appendQueryParameter("h", size.toString())
            build()
        } ?: Uri.EMPTY
}
