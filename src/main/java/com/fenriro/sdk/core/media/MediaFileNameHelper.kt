package com.fenriro.sdk.core.media

import android.net.Uri
import androidx.core.net.toFile
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names of the media files the SDK writes. Timestamp names sort in the order they were made.
 */
class MediaFileNameHelper {

    fun generateTimestampName(): String =
        SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(Date())

    fun generateVoiceRecordName(): String = "voice_record_${generateTimestampName()}.$VOICE_RECORD_EXTENSION"

    fun generateExportName(): String = "export_${generateTimestampName()}"

    fun generateHashName(hashCodeProducer: Any): String = "${hashCodeProducer.hashCode()}"

    /**
     * Oldest first, by the timestamp names of the files.
     */
    fun sortInHistoricalOrder(vararg uris: Uri): List<Uri> = uris.sortedBy { it.lastPathSegment }

    companion object {
        private const val TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss_SSS"
        private const val VOICE_RECORD_EXTENSION = "wav"

        /**
         * The file next to the video [uri] with the same name and the [extension], e.g. its
         * thumbnail.
         */
        @JvmStatic
        fun convertVideoUriToImageFile(uri: Uri, extension: String): File {
            val video = uri.toFile()
            return File(video.parentFile, "${video.nameWithoutExtension}.$extension")
        }
    }
}
