package com.fenriro.sdk.core.data

import android.net.Uri

enum class TrackDataValidationResult {
    ACCEPTABLE,
    NETWORK_URL,
    WRONG_PATH,
    UNSUPPORTED_FORMAT,
    BROKEN_FILE,
    MIN_DURATION
}

/**
 * Checks that an audio track can be used: a local, readable, supported file of at least
 * [minTrackDurationMs].
 */
interface TrackDataValidator {
    fun validateByUri(trackUri: Uri, minTrackDurationMs: Long): TrackDataValidationResult
}
