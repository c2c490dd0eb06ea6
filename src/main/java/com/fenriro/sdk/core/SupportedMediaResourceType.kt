/*
 * Sorts media into video, picture, audio or unknown, either by the file name's extension or by a
 * MIME type. Each type holds a set of accepted extensions, and the lookups test VIDEO, then
 * PICTURE, then AUDIO, returning the first set that matches.
 */
package com.fenriro.sdk.core

import android.media.MediaFormat
import com.fenriro.sdk.core.ext.getExtensionFromMimeType
import java.io.File
import java.util.Locale

enum class SupportedMediaResourceType(vararg fileFormats: String) {

    VIDEO("mp4", "mov", MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC),
    PICTURE("jpg", "gif", "heic", "raf", "nef", "cr2", "jpeg", "png", "bmp"),
    AUDIO("mp3", "aac", "wav", "ogg", "m4a", "flac"),
    UNKNOWN;

    /**
     * The varargs are copied into a set, so duplicates collapse, and UNKNOWN ends up with an empty
     * set that nothing matches.
     */
    val supportedFormats: Set<String> = fileFormats.toSet()

    companion object {

        @JvmStatic
        fun findType(fileName: String): SupportedMediaResourceType {
            var type: SupportedMediaResourceType
            // The extension is the text after the last dot of the name, lowercased with the
            // English locale, so "clip.MOV" gives "mov" and resolves to VIDEO; a name without a
            // dot gives an empty extension and resolves to UNKNOWN.
            val extension = File(fileName).extension.lowercase(Locale.ENGLISH)

            type = VIDEO
            if (type.supportedFormats.contains(extension)) return type

            type = PICTURE
            if (type.supportedFormats.contains(extension)) return type

            type = AUDIO
            if (type.supportedFormats.contains(extension)) return type

            return UNKNOWN
        }

        @JvmStatic
        fun findTypeByMimeType(mimeType: String): SupportedMediaResourceType {
            var type: SupportedMediaResourceType
            // The MIME type is first turned into an extension and tested against the same sets in
            // the same order as findType.
            val extension = getExtensionFromMimeType(mimeType)

            type = VIDEO
            if (type.supportedFormats.contains(extension)) return type

            type = PICTURE
            if (type.supportedFormats.contains(extension)) return type

            type = AUDIO
            if (type.supportedFormats.contains(extension)) return type

            // No extension match: video formats also list raw mime types
            if (VIDEO.supportedFormats.contains(mimeType)) return VIDEO

            return UNKNOWN
        }

    }

}
