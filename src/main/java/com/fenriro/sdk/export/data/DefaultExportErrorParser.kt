/*
 * Translates a throwable raised during export into an ExportError category; the when checks its
 * branches top to bottom and the first type match decides the result.
 */
package com.fenriro.sdk.export.data

import android.media.MediaCodec
import com.fenriro.sdk.ve.processing.FFmpegException
import java.io.IOException
import kotlin.KotlinNullPointerException
import kotlin.io.FileAlreadyExistsException
import kotlin.io.NoSuchFileException

class DefaultExportErrorParser : ExportErrorParser {

    /**
     * A null throwable matches no is-check, so it yields UNKNOWN just like any unlisted type.
     */
    override fun parse(t: Throwable?): ExportError =
        when (t) {
            is MediaCodec.CodecException -> ExportError.CODEC_ERROR
            is SecurityException,
            is KotlinNullPointerException,
            is NoSuchFileException,
            is FileAlreadyExistsException,
            is IOException -> ExportError.EXPORT_RESULT_ERROR
            is FFmpegException -> ExportError.FFMPEG_ERROR
            else -> ExportError.UNKNOWN
        }

}
