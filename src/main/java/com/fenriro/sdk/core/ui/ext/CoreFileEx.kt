package com.fenriro.sdk.core.ui.ext

import com.fenriro.sdk.core.ext.SdkLogger
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import android.system.ErrnoException

private const val TAG = "FileEx"

/**
 * Try to delete sub files recursively.
 * Returns true if all files deleted.
 */
fun File.deleteDir(): Boolean {
    // listFiles is null for a non-directory or an unreadable one, and then true is returned. The
    // directory itself is never deleted.
    val files = listFiles()
    var result = true
    if (files?.isNotEmpty() == true) {
        files.forEach { file ->
            if (!file.deleteRecursively()) {
                SdkLogger.warning(TAG, "File $file is not deleted!")
                // The loop keeps going after a failure so every child is tried.
                result = false
            }
        }
    }

    return result
}

/**
 * Delete the files matching [predicate] and return [Array] of the remaining files
 */
fun Array<File>.deleteIf(predicate: (File) -> Boolean): Array<File> {
    val allFiles = toList()
    val invalidFiles = allFiles.filter(predicate)

    invalidFiles.forEach {
        SdkLogger.warning(TAG, "File = ${it.editorDebugMessage()} is not valid!")
        // The result of delete() is ignored, and the file is left out of the returned array either
        // way.
        it.delete()
    }
    return allFiles.minus(invalidFiles).toTypedArray()
}

/** For debug */
fun File.editorDebugMessage(): String {
    val builder = StringBuilder()
    builder.apply {
        append("path = [$absolutePath]")
        append(", exists = [${exists()}]")
        // Children are appended recursively, one per line. An empty or unlistable directory gets
        // the same note.
        if (!isDirectory) {
            append(", length = [${length()}]")
        }
        if (isDirectory) {
            listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        append("\n").append(it.editorDebugMessage())
                    }
                } else {
                    append(", no subdirectories")
                }
            }
                ?: append(", no subdirectories")
        }
    }
    return builder.toString()
}

/** return true if file's length <= 0 */
fun File.isEmpty() = length() <= 0

fun RandomAccessFile.tryToWriteBytes(byteArray: ByteArray): Boolean {
    return try {
        write(byteArray)
        true
    } catch (e: IOException) {
        // Only IOException maps to false. Other exceptions from write propagate.
        SdkLogger.warning(TAG, "Can not write to file", e)
        false
    }
}
