package com.fenriro.sdk.ve.data

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.ext.writeBytesOrNull
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Reusable class which provide feature of manipulations with objects (bitmap, byte buffer)
 * Objects are saved to the movies directory with provided name and file extension
 * @see [ObjectToFileManager.writeBitmapToFile]/[ObjectToFileManager.writeGif] as example
 */
class ObjectToFileManager(
    private val storageProviderFactory: StorageProviderFactory
) {

    /**
     * Files sit directly in the movies dir as "<fileName>.<extension>", so the same pair always
     * maps to the same file.
     */
    private fun getCacheFile(fileName: String, extension: String): File {
        return File(
            getRootDir(),
            "$fileName.$extension"
        )
    }

    private fun getRootDir(): File = storageProviderFactory.getStorageProvider().moviesDir

    /**
     * Obtains [Uri] of file object
     * @param fileName of image
     * @param extension file extension
     * @return [Uri] of existed file and null in otherwise
     */
    fun getFileUri(fileName: String, extension: String): Uri? = getCacheFile(fileName, extension).let { file ->
        if (file.exists()) Uri.fromFile(file) else null
    }

    /**
     * Write bitmap to file, replacing an existing one
     * @param fileName of bitmap object
     * @param bitmap object to write
     * @param compressFormat format of image
     * @param skipIfExist if is true and file is exist skip write action
     */
    @SuppressLint("DefaultLocale")
    fun writeBitmapToFile(fileName: String, bitmap: Bitmap, compressFormat: Bitmap.CompressFormat,
                          quality: Int, skipIfExist: Boolean): Uri? {
        // The extension comes from the enum name, so PNG becomes "png" and JPEG becomes "jpeg".
        // Lowercasing uses the default locale, which SuppressLint acknowledges.
        val extension = compressFormat.name.lowercase()
        val cacheFile = getCacheFile(fileName = fileName, extension = extension)

        // The existing file is returned without checking that it matches this bitmap.
        if (skipIfExist && cacheFile.exists()) return Uri.fromFile(cacheFile)

        if (cacheFile.exists()) {
            cacheFile.delete()
        }
        cacheFile.createNewFile()
        // If compress returns false, the result is null and the created file is kept.
        return if (FileOutputStream(cacheFile).use { bitmap.compress(compressFormat, quality, it) }) {
            Uri.fromFile(cacheFile)
        } else {
            null
        }
    }

    /**
     * Write byte buffer of gif image to file
     */
    fun writeGif(fileName: String, buffer: ByteBuffer): Uri? {
        val cacheFile = getCacheFile(fileName, "gif")
        // An existing gif is always reused, and the buffer is then ignored.
        if (cacheFile.exists()) {
            return Uri.fromFile(cacheFile)
        }
        val bytes = ByteArray(buffer.capacity())
        // clear() resets position to 0 and limit to capacity, so the whole buffer is copied. For
        // example, capacity 1024 copies 1024 bytes even if the limit was 512.
        buffer.apply { clear() }.get(bytes)
        val result = cacheFile.writeBytesOrNull(bytes)
        // If writing fails, the result is null and any partial file is removed.
        return result?.let { Uri.fromFile(it) }.also {
            if (it == null) cacheFile.delete()
        }
    }
}
