/*
 * Copies a file or writes text into a file, and returns a file Uri that points at the result.
 */
package com.fenriro.sdk.export.utils

import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.io.copyTo
import kotlin.io.writeText

internal object FileUtils {

    /**
     * Copy file from source uri to destination file
     * @return Uri to copied file
     */
    @Throws(FileNotFoundException::class, FileSystemException::class)
    fun saveFile(sourceUri: Uri, destFile: File): Uri {
        // A Uri without a path skips the copy and yields Uri.EMPTY, and an existing destination
        // file is overwritten.
        val file = sourceUri.path?.let { File(it).copyTo(destFile, true) }
        return if (file != null) Uri.fromFile(file) else Uri.EMPTY
    }

    @Throws(IOException::class)
    fun writeStringToFile(destFile: File, text: String): Uri {
        destFile.writeText(text)
        return Uri.fromFile(destFile)
    }
}
