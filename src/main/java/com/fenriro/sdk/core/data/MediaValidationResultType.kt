package com.fenriro.sdk.core.data

/**
 * Result of checking a gallery item; CAMERA marks the camera tile rather than a file.
 */
enum class MediaValidationResultType {
    VALID_FILE,
    BROKEN_FILE,
    UNSUPPORTED_FORMAT,
    CAMERA
}

fun isValidFile(result: MediaValidationResultType?) = result == MediaValidationResultType.VALID_FILE
