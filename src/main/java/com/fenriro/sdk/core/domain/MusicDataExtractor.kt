/*
 * Reads audio from a Uri: raw sound data from a suspend call, or null, and its duration in
 * milliseconds.
 */
package com.fenriro.sdk.core.domain

import android.net.Uri

interface MusicDataExtractor {
    suspend fun extractRawData(
        uri: Uri,
        reduce: Boolean
    ): SoundRawData?

    fun extractDurationMs(uri: Uri): Long
}
