/*
 * Formats tracks for logs, each on a new line with its id, name and URL.
 */
package com.fenriro.sdk.ve.data.autocut

internal fun List<AutoCutTrack>.debugInfo() = joinToString {
    "\n[${it.id}; ${it.trackName}; ${it.trackUrl}]"
}
