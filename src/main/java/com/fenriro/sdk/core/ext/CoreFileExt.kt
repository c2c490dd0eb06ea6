/*
 * Helpers for files and URIs: reading a file as JSON, finding MIME types, copying a stream to a
 * file, extracting a zip next to itself, and waiting until a file's size stops changing.
 * Content-scheme MIME results go through checkMimeType, which turns "image/jpg" into "image/jpeg".
 * waitAccessOrNull wraps waitAccess and turns its two failures into null. unpackZip writes into
 * the archive's parent directory and returns a path named after the archive, without checking that
 * the path exists.
 */
package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.system.ErrnoException
import android.webkit.MimeTypeMap
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeoutException
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "CoreFileExt"

/**
 * A missing or empty file gives an empty JSONObject, and so does malformed JSON after a warning is
 * logged; read errors are not caught here.
 */
fun File.convertToJsonObject(): JSONObject = try {
    if (exists() && length() > 0L) JSONObject(this.readText()) else JSONObject()
} catch (ex: JSONException) {
    SdkLogger.warning(TAG, "convertToJsonObject", ex)
    JSONObject()
}

fun getExtensionFromMimeType(mimeType: String) = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""

fun Uri.getMimeTypeByContentResolver(context: Context): String? {
    return if (scheme == ContentResolver.SCHEME_CONTENT) {
        context.contentResolver.getType(this)?.checkMimeType()
    } else {
        val extension = toString().substringAfterLast(".").lowercase()
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}

/**
 * Tries to get a mime type by a file metadata
 *
 * @return file a mime type, or null if it does not detected
 */
fun Uri.getMimeTypeByMetadataRetriever(context: Context): String? {
    return try {
        MediaMetadataRetriever()
            .run {
                try {
                    setDataSource(context, this@getMimeTypeByMetadataRetriever)
                    extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                } finally {
                    // The release call sits in finally, so the retriever is freed even when
                    // setDataSource or extractMetadata throws.
                    release()
                }
            }
    } catch (ex: IllegalArgumentException) {
        SdkLogger.warning(TAG, "getMimeTypeByMetadataRetriever: ", ex)
        null
    } catch (ex: RuntimeException) {
        SdkLogger.warning(TAG, "getMimeTypeByMetadataRetriever: ", ex)
        null
    }
}

private fun String.checkMimeType(): String = mapOfMimeTypesNeededForTransform[this] ?: this

private fun makeDirs(path: String?) {
    if (path != null) {
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }
}

@Throws(FileNotFoundException::class)
fun InputStream.saveToFile(file: String): Long =
    this.use { input -> File(file).outputStream().use { output -> input.copyTo(output) } }

@Throws(IOException::class, ZipException::class, NullPointerException::class)
fun unpackZip(zipFile: File): File {
    val buffer = ByteArray(1024)
    // If the zip has no parent, its own path is used as the destination directory.
    val zipFileDir = File(zipFile.parent ?: zipFile.path)
    val destPath = zipFileDir.canonicalPath
    ZipInputStream(BufferedInputStream(zipFile.inputStream())).use { zipInputStream ->
        while (true) {
            val zipEntry = zipInputStream.nextEntry ?: break
            val fileName = zipEntry.name
            val newFile = File("$destPath/$fileName")
            // Skip entries that would be extracted outside of the destination directory
            if (!newFile.canonicalFile.startsWith(File(destPath))) {
                continue
            }
            if (zipEntry.isDirectory) {
                if (newFile.exists()) {
                    // An existing directory is deleted with everything in it before it is
                    // recreated.
                    newFile.deleteRecursively()
                }
                newFile.mkdirs()
            } else {
                makeDirs(newFile.parent)
                FileOutputStream(newFile.absolutePath).use { fos ->
                    var len: Int
                    while (zipInputStream.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                    }
                }
                zipInputStream.closeEntry()
            }
        }
    }
    val contentDirName = zipFile.nameWithoutExtension
    // For /data/pack.zip this returns /data/pack.
    return File("$destPath/$contentDirName")
}

private val mapOfMimeTypesNeededForTransform = mapOf("image/jpg" to "image/jpeg")

@Throws(FileNotFoundException::class, TimeoutException::class)
suspend fun File.waitAccess(timeout: Long) {
    // A timeout of zero or less throws IllegalArgumentException.
    require(timeout > 0)

    // Polls every 500 ms. With timeout 2000 this allows 4 polls, about 2 s. A timeout under 1000
    // gives two polls.
    var iterationCount = (timeout / 500).toInt().coerceAtLeast(2)
    // The size can never equal this sentinel, so the first pass always waits 500 ms before a size
    // can be confirmed.
    var previousSize = Long.MIN_VALUE
    while (true) {
        val currentSize = length()
        SdkLogger.debug(TAG, "Wait: current = $previousSize, updated = $currentSize; $absolutePath")
        // Two equal readings in a row mean the size is stable. length() gives 0 for a missing
        // file, so two zero readings raise FileNotFoundException.
        if (currentSize == previousSize) {
            if (currentSize <= 0) {
                throw FileNotFoundException("File $absolutePath does not exist!")
            }

            SdkLogger.debug(TAG, "Completed = $absolutePath")
            break
        }

        delay(500)

        previousSize = currentSize
        // With a timeout of 2000 the count starts at 4, so the size is read at most four times.
        // The loop throws after the fourth delay, so the size must repeat by the fourth read.
        if (--iterationCount <= 0) {
            throw TimeoutException("Timeout! File = $absolutePath should have been completed!")
        }
    }
}

/**
 * A missing or empty file returns null without a log line, unlike a timeout.
 */
suspend fun File.waitAccessOrNull(timeout: Long): File? = try {
    waitAccess(timeout)
    this
} catch (timeoutEx: TimeoutException) {
    SdkLogger.warning(TAG, "Timeout while waiting for access to file = $absolutePath")
    null
} catch (ex: FileNotFoundException) {
    null
}

/**
 * ErrnoException is caught alongside IOException; both are logged and give null.
 */
fun File.writeBytesOrNull(byteArray: ByteArray): File? {
    try {
        writeBytes(byteArray)
    } catch (ex: IOException) {
        SdkLogger.warning(TAG, "Can not write to file", ex)
        return null
    } catch (ex: ErrnoException) {
        SdkLogger.warning(TAG, "Can not write to file", ex)
        return null
    }
    return this
}
