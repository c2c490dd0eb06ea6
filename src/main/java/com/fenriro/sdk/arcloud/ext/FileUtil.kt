package com.fenriro.sdk.arcloud.ext

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

import kotlin.io.use
import kotlin.io.nameWithoutExtension

/**
 * Entries whose name contains either string, ignoring case, are skipped, such as "__MACOSX/a.png".
 */
private val EXCLUDE_DIR = setOf("__MACOSX", "Ds_Store")

private fun excludeDir(filename: String): Boolean {
    for (excl in EXCLUDE_DIR) {
        if (filename.contains(excl, true)) {
            return true
        }
    }
    return false
}

private fun makeDirs(path: String?) {
    if (path != null) {
        val outDir = File(path)
        if (!outDir.exists()) outDir.mkdirs()
    }
}

@Throws(IOException::class, UnpackFileException::class, ZipException::class, NullPointerException::class)
fun unpackZip(zipFile: File): File {
    val fis = FileInputStream(zipFile)
    val buffer = ByteArray(1024)
    // Entries are extracted next to the archive; if the file has no parent, its own path is used.
    val canonicalParentPath = File(zipFile.parent ?: zipFile.path).canonicalPath

    ZipInputStream(BufferedInputStream(fis)).use { zis ->
        var item: ZipEntry?
        while (zis.nextEntry.also { item = it } != null) {
            item?.let { zipEntry ->
                val name = zipEntry.name
                val dstFile = "$canonicalParentPath/$name"
                val dst = File(dstFile)
                val canonicalDstPath = dst.canonicalPath
                // Rejects entries that resolve outside the extraction directory, such as "../x".
                if (!canonicalDstPath.startsWith(canonicalParentPath)) {
                    throw UnpackFileException()
                }

                if (!excludeDir(name)) {

                    if (zipEntry.isDirectory) {
                        // An existing directory is replaced so that files from an earlier unpack
                        // do not survive.
                        if (dst.exists()) dst.deleteRecursively()
                        dst.mkdirs()
                    } else {
                        makeDirs(dst.parent)
                        val fos = FileOutputStream(dstFile)
                        var count :Int
                        while (zis.read(buffer).also { count = it } != -1) {
                            fos.write(buffer, 0, count)
                        }
                        fos.close()
                        zis.closeEntry()
                    }
                }
            }
        }
    }

    // Install dir
    val installedDir = File("$canonicalParentPath/${zipFile.nameWithoutExtension}")
    val canonicalDstPath = installedDir.canonicalPath
    // The archive must produce a folder named after the zip (effect.zip gives effect/), or
    // unpacking counts as failed.
    if (!canonicalDstPath.startsWith(canonicalParentPath) || !installedDir.exists()) {
        throw UnpackFileException()
    }
    return installedDir
}
