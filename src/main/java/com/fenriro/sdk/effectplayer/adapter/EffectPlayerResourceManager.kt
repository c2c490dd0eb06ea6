/*
 * Keeps an unpacked copy of the effect resources under storageDir/bnb-resources. init() runs
 * prepareResources(). That step asks shouldCopyResources() whether the stored checksum file
 * matches the one in assets, and touches nothing when it does. Otherwise it wipes the folder and
 * refills it through unzip(). The archive is either copied out of assets or, when
 * extractExternalResources is set, is bnb-resources.zip already placed in storageDir. Only the
 * assets path deletes its archive and stores the checksum afterwards, so in external mode no
 * stored checksum exists and every init() extracts again.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.res.AssetManager

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.copyFile

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

class EffectPlayerResourceManager(
    private val assetManager: AssetManager,
    private val storageDir: File,
    private val extractExternalResources: Boolean,
) {

    /**
     * Original downloaded resources
     */
    val bnbResourcesDir = File("${storageDir.path}${File.separator}$RESOURCES_DIR").apply {
        // Created at construction with mkdirs, so storageDir also exists before init() runs.
        if (!exists()) mkdirs()
    }

    /**
     * Only a path: nothing here creates this directory, so it exists only if the archive has
     * entries for it.
     */
    val nnDirPath: String = File(bnbResourcesDir, FILE_UTILS_PATH).path

    /**
     * Reports an IOException from the copy as false; other exceptions still propagate.
     */
    private fun copyFileFromAssets(srcFileName: String, dstFile: File): Boolean {
        try {
            assetManager.copyFile(srcFileName, dstFile)
        } catch (ignored: IOException) {
            return false
        }
        return true
    }

    // Copy or unzip requires resources from assets
    private fun prepareResources() {
        val copy = shouldCopyResources()
        SdkLogger.debug(TAG, "prepareResources: copy = $copy")
        if (!copy) return

        // Clean resources folder
        bnbResourcesDir.deleteRecursively()
        // mkdir is enough because storageDir is not removed by the wipe.
        bnbResourcesDir.mkdir()

        val zipPath = if (extractExternalResources) {
            File(storageDir, RESOURCES_ZIP)
        } else {
            val resourcesZipFiles = listOf(RESOURCES_ZIP)

            resourcesZipFiles.forEach { srcFileName ->
                val dstFile = File(bnbResourcesDir, srcFileName)
                // Copy failures are ignored. A missing archive then makes unzip() fail, and init()
                // returns false.
                copyFileFromAssets(srcFileName, dstFile)
            }
            File(bnbResourcesDir, RESOURCES_ZIP)
        }

        // In external mode every occurrence of "bnb-resources" is cut from each entry name. For
        // example, "bnb-resources/models/a.bin" becomes "/models/a.bin", which still resolves
        // under bnbResourcesDir.
        val skipDirName = if (extractExternalResources) RESOURCES_DIR else null
        // An IOException here leaves prepareResources() before the checksum is stored, so the next
        // init() retries the whole extraction.
        unzip(bnbResourcesDir, zipPath, skipDirName)

        // Delete resources archive
        if (!extractExternalResources) {
            SdkLogger.debug(TAG, "Delete resources zip = $zipPath")
            zipPath.delete()
            // The checksum is stored only after a successful extraction.
            copyFileFromAssets(CHECKSUM_FILE, File(bnbResourcesDir, CHECKSUM_FILE))
        }
    }

    /**
     * Check available checksum in storage. Then compare checksum file stored in storage and assets.
     * If it is the same so copy is not need.
     */
    private fun shouldCopyResources(): Boolean {
        try {
            // A missing stored file throws IOException and falls through to the final true.
            val storedCheckSum = File(bnbResourcesDir, CHECKSUM_FILE).readBytes()
            val checksum = assetManager.open(CHECKSUM_FILE).use { it.readBytes() }
            return !storedCheckSum.contentEquals(checksum)
        } catch (ignored: IOException) {
            // Ignore if file does not exist
        }
        return true
    }

    /**
     * Any IOException ends extraction and is rethrown, leaving already written entries in place.
     */
    private fun unzip(dest: File, source: File, entryDirName: String?) {
        try {
            SdkLogger.debug(TAG, "unzip source = $source, dest = $dest")
            val destPath = dest.canonicalPath
            ZipFile(source).use { zipFile ->
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    // Example: the directory entry "bnb-resources/" becomes "/" and then "", so it
                    // maps to dest itself.
                    val entryName = entry.name
                        .run { entryDirName?.let { replace(it, "") } ?: this }
                        .removeSuffix(File.separator)

                    val entryDestination = File(dest, entryName)
                    val entryPath = entryDestination.canonicalPath
                    // Allows only dest itself or paths under dest plus a separator. A name that
                    // resolves through ".." or to a sibling such as bnb-resources2 is skipped
                    // instead of written.
                    if (entryPath != destPath && !entryPath.startsWith(destPath + File.separator)) {
                        SdkLogger.warning(TAG, "Skip zip entry outside of destination = ${entry.name}")
                        continue
                    }

                    // mkdir makes one level only. A file entry whose parent was not made by an
                    // earlier directory entry fails to open and ends extraction with an
                    // IOException.
                    if (entry.isDirectory) {
                        entryDestination.mkdir()
                    } else {
                        zipFile.getInputStream(entry).use { input ->
                            entryDestination.outputStream().use { output -> input.copyTo(output) }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "unzip failed = ${e.message}")
            throw e
        }
    }

    /**
     * Returns false only for an IOException thrown out of preparation; other exceptions reach the
     * caller.
     */
    fun init(): Boolean {
        SdkLogger.debug(TAG, "Initialize: extractExternalResources = $extractExternalResources")
        val startTime = System.currentTimeMillis()
        try {
            prepareResources()
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "Failed to prepare resources = ${e.message}")
            return false
        }
        // Also measured when no copy was needed, in which case it covers only the checksum check.
        val timeToCopy = System.currentTimeMillis() - startTime
        SdkLogger.debug(TAG, "Time to copy all resources = $timeToCopy")
        // A failed extraction returned false above.
        return true
    }

    companion object {
        const val TAG = "FARResourceManager"
        const val RESOURCES_DIR = "bnb-resources"
        /**
         * Also the file name FenriroSdkResourcesDownloader writes into storageDir, which external
         * mode extracts.
         */
        const val RESOURCES_ZIP = "bnb-resources.zip"

        private const val FILE_UTILS_PATH = "android_nn"
        private const val CHECKSUM_FILE = "zip_checksum"
    }
}
