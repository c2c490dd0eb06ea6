/*
 * Extension functions on Uri that classify its scheme or provider authority, turn it into a
 * filesystem path, and read its title and its picture or video rotation. For a content URI,
 * getFilePath first reads the _data column from the URI itself through queryMediaData and
 * extractMediaStoreFilePath. If that gives nothing, it falls back to getContentUriFilePath, which
 * decodes the document id according to the provider authority. Every cursor that is read is closed
 * through use.
 */
package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.URLUtil
import com.fenriro.sdk.core.data.FileMetadataRetriever
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface

fun Uri.isContentUrl(): Boolean {
    return URLUtil.isContentUrl(this.toString())
}

fun Uri.isFileUrl(): Boolean {
    return URLUtil.isFileUrl(this.toString())
}

/**
 * URLUtil counts both http and https as network URLs.
 */
fun Uri.isNetworkUrl(): Boolean {
    return URLUtil.isNetworkUrl(this.toString())
}

/**
 * URI could be different, for example:
 * - file:///..., or "/sdcard/..."
 * - "content://media/external/images/media/3"
 * - "content://media/external/images/media/3"
 *
 * [Uri.EMPTY] is not supported, since this is still an URI
 * @return Filepath as a string that represents uri
 */
fun Uri.getFilePath(context: Context): String? {
    // Uri.EMPTY is a real non-null value, so it needs its own check.
    if (this == Uri.EMPTY) return null

    var filePath: String? = null
    try {
        when (scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                // Falls back when the cursor is null, has no rows or lacks the column, or when the
                // value is null.
                filePath = extractMediaStoreFilePath(queryMediaData(context, this))
                    ?: getContentUriFilePath(context, this)
            }
            ContentResolver.SCHEME_FILE -> filePath = toFile().absolutePath
        }
    } catch (e: SecurityException) {
        SdkLogger.warning(TAG, "Permissions error: cannot get file path from uri = $this", e)
    }
    return filePath
}

fun Uri.getTitle(context: Context): String? {
    return when (scheme) {
        // Reads only the first row; a null cursor, no rows or a null TITLE all give null.
        ContentResolver.SCHEME_CONTENT -> context.contentResolver.query(
            this, arrayOf(MediaStore.MediaColumns.TITLE), null, null, null
        )?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }

        // For example, /sdcard/clip.mp4 gives "clip".
        ContentResolver.SCHEME_FILE -> toFile().nameWithoutExtension
        else -> null
    }
}

fun Uri.getPictureRotation(context: Context): Int {
    // use closes the descriptor; when no descriptor is obtained, the result is 0.
    return context.obtainReadFileDescriptor(this)?.use {
        ExifInterface(it.fileDescriptor).rotationDegrees
    } ?: 0
}

fun Uri.getVideoRotation(context: Context): Int {
    return FileMetadataRetriever.getForUri(context, this)?.videoRotationDegrees ?: 0
}

/**
 * The three authority checks choose the decoding branch in getContentUriFilePath.
 */
fun Uri.isMediaDocument(): Boolean {
    return "com.android.providers.media.documents" == authority
}

fun Uri.isDownloadsDocument(): Boolean {
    return "com.android.providers.downloads.documents" == authority
}

fun Uri.isExternalStorageDocument(): Boolean {
    return "com.android.externalstorage.documents" == authority
}

fun Uri?.isNotNullOrEmpty(): Boolean {
    return this != null && this != Uri.EMPTY
}

@SinceKotlin("1.3")
fun Uri?.isNullOrEmpty(): Boolean {
    // This is the exact negation of isNotNullOrEmpty.
    return this == null || this == Uri.EMPTY
}

fun Uri.pathOrException(): String {
    // Throws IllegalStateException with this message when path is null.
    return checkNotNull(path) { "Uri path must not be null" }
}

private const val TAG = "CoreUriEx"

@Suppress("DEPRECATION")
private fun getContentUriFilePath(context: Context, uri: Uri): String? {
    if (!DocumentsContract.isDocumentUri(context, uri)) return null

    return when {
        uri.isExternalStorageDocument() -> {
            // A document id such as "primary:DCIM/a.jpg" splits into the volume and the relative
            // path.
            val documentId = DocumentsContract.getDocumentId(uri)
            val split = documentId.split(":")
            if (split.size < 2) return null

            val type = split[0]
            if (type.equals("primary", ignoreCase = true)) {
                // The primary volume maps to the external storage root plus the relative path.
                Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            } else {
                var filePath: String? = null
                // For other volumes, the first app media dir whose path contains the volume id is
                // cut before "Android", and the relative path is appended. For example,
                // /storage/AB12-CD34/Android/media/pkg with "Movies/b.mp4" gives
                // /storage/AB12-CD34/Movies/b.mp4. If no dir matches, the result is null.
                for (externalPath in context.externalMediaDirs) {
                    val mediaPath = externalPath.absolutePath
                    if (mediaPath.contains(type)) {
                        filePath =
                            mediaPath.substring(0, mediaPath.indexOf("Android")) + split[1]
                        break
                    }
                }

                filePath
            }
        }
        uri.isDownloadsDocument() -> {
            val id = DocumentsContract.getDocumentId(uri)

            // CHECKSTYLE:OFF Type hints for constants
            val downloadUris = listOf(
                "content://downloads/public_downloads",
                "content://downloads/my_downloads",
                "content://downloads/all_downloads"
            )
            // CHECKSTYLE:ON Type hints for constants

            var result: String? = null
            // A non-numeric id throws NumberFormatException, which is caught here. The first base
            // whose query does not throw returns its result, even a null one. If every base
            // throws, the result is null.
            for (downloadUri in downloadUris) {
                try {
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse(downloadUri), id.toLong()
                    )
                    result = extractMediaStoreFilePath(queryMediaData(context, contentUri))
                    return result
                } catch (e: Throwable) {
                    SdkLogger.warning(TAG, "getContentUriFilePath  = $downloadUri", e)
                }
            }
            return result
        }
        uri.isMediaDocument() -> {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":")
            if (split.size < 2) return null

            // "image:42" selects the Images table; an unknown type returns null.
            val contentUri = when (split[0]) {
                "image" -> {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }
                "video" -> {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                "audio" -> {
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                else -> {
                    null
                }
            } ?: return null

            // The row id is bound as a selection argument, not written into the query text.
            val selection = "_id=?"
            val selectionArgs = arrayOf(
                split[1]
            )

            val data = context.contentResolver.query(
                contentUri,
                arrayOf(MediaStore.Images.Media.DATA),
                selection,
                selectionArgs,
                null
            )
            return extractMediaStoreFilePath(data)
        }
        else -> {
            null
        }
    }
}

private fun queryMediaData(context: Context, contentUri: Uri): Cursor? {
    // There is no selection, so the first row of whatever the URI addresses is used.
    return context.contentResolver.query(
        contentUri,
        arrayOf(MediaStore.Images.Media.DATA),
        null,
        null,
        null
    )
}

/**
 * Only the first row is read; a missing column is logged and gives null.
 */
private fun extractMediaStoreFilePath(data: Cursor?) = data?.use { cursor ->
    if (cursor.moveToFirst()) {
        val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        if (columnIndex >= 0) {
            if (!cursor.isNull(columnIndex)) cursor.getString(columnIndex) else null
        } else {
            SdkLogger.warning(TAG, "Invalid column index = $columnIndex")

            null
        }
    } else {
        null
    }
}
