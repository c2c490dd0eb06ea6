/*
 * Returns the path segment that follows "audio_file" in a URL, such as 42 from
 * /audio_file/42/file. A missing segment or any exception gives an empty string.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.net.Uri

fun extractIdFromUrl(url: String): String =
    runCatching {
        Uri.parse(url)
            .run {
                pathSegments
                    .indexOf("audio_file")
                    .run {
                        if (this >= 0 && plus(1) < pathSegments.size)
                            pathSegments[this.plus(1)]
                        else
                            ""
                    }
            }
    }.getOrDefault("")
