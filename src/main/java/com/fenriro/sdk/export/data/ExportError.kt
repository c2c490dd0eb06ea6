package com.fenriro.sdk.export.data

import androidx.annotation.StringRes
import com.fenriro.sdk.export.R

/**
 * Why an export failed, with the message shown for it.
 */
enum class ExportError(@StringRes val messageResId: Int) {
    PREVIEW_ERROR(R.string.export_error_preview),
    EXPORT_RESULT_ERROR(R.string.export_error_result),
    CODEC_ERROR(R.string.export_error_codec),
    FFMPEG_ERROR(R.string.export_error_ffmpeg),
    INVALID_LICENSE(R.string.export_error_licence),
    UNKNOWN(R.string.export_error_unknown)
}
