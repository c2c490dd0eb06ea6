package com.fenriro.sdk.export.data

/**
 * Why an export failed.
 */
enum class ExportError {
    PREVIEW_ERROR,
    EXPORT_RESULT_ERROR,
    CODEC_ERROR,
    FFMPEG_ERROR,
    INVALID_LICENSE,
    UNKNOWN
}
