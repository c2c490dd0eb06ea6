/*
 * Copies bundled assets into app storage, mirroring asset folders as directories. The constructor
 * makes sure the effects, previews and luts subfolders exist under the given storage dir.
 * prepareEffect then recurses through copyData, which walks asset folders and hands each leaf file
 * to copyFile.
 */
package com.fenriro.sdk.arcloud.data

import android.content.res.AssetManager
import android.net.Uri
import com.fenriro.sdk.arcloud.ext.isDirectory
import java.io.File
import java.io.IOException

class ArEffectsResourceManager(
        private val assetManager: AssetManager,
        storageDir: File
) {
    companion object {
        const val TAG = "FARResourceManager"

        const val DIR_EFFECTS = "effects"
        const val DIR_PREVIEWS = "previews"
        const val DIR_LUTS = "luts"
    }

    val storageEffectsDir: File
    val storagePreviewsDir: File
    val storageLutsDir: File

    init {
        storageEffectsDir = File("${storageDir.path}/$DIR_EFFECTS").apply {
            if (!exists()) {
                mkdirs()
            }
        }

        storagePreviewsDir = File("${storageDir.path}/$DIR_PREVIEWS").apply {
            if (!exists()) {
                mkdirs()
            }
        }

        storageLutsDir = File("${storageDir.path}/$DIR_LUTS").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * An existing targetDir is wiped and recreated first, so the copy replaces earlier content
     * instead of merging with it. When assetRoot is not a folder, targetDir itself is used as the
     * destination file path.
     */
    private fun copyData(targetDir: File, assetRoot: String) {
        if (assetManager.isDirectory(assetRoot)) {
            if (targetDir.exists()) {
                targetDir.deleteRecursively()
                targetDir.mkdirs()
            }

            // Each child path is assetRoot plus the encoded child name. For example,
            // bnb-resources/effects/x with child y gives bnb-resources/effects/x/y. Subfolders are
            // created and recursed into.
            assetManager.list(assetRoot)?.forEach { assetName ->
                val assetPath = Uri.parse(assetRoot)
                    .buildUpon()
                    .appendEncodedPath(assetName)
                    .build()
                    .path
                    ?: throw IllegalStateException("Source path cannot be null!")

                val destinationPath = File(targetDir, assetName)
                if (assetManager.isDirectory(assetPath)) {
                    destinationPath.mkdirs()
                    copyData(destinationPath, assetPath)
                } else {
                    copyFile(assetPath, destinationPath)
                }
            }
        } else {
            copyFile(assetRoot, targetDir)
        }
    }

    fun prepareEffect(effectUri: Uri, assetEffectsPath: String) {
        copyData(File(effectUri.toString()), assetEffectsPath)
    }

    /**
     * Any IOException from opening or copying is swallowed, so one unreadable asset does not stop
     * the rest of the walk.
     */
    private fun copyFile(sourcePath: String, desFile: File) {
        try {
            assetManager.open(sourcePath).use { input ->
                desFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: IOException) {
            // A file that cannot be copied is skipped
        }
    }

}
