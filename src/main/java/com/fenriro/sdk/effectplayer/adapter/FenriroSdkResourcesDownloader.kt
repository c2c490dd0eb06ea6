/*
 * Fetches the resources archive from a URL into storageDir/bnb-resources.zip, the path
 * EffectPlayerResourceManager extracts in external mode, after a free-space check. Every failure
 * is logged and returned as false rather than thrown.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.os.StatFs

import com.fenriro.sdk.core.ext.SdkLogger

import java.io.File
import java.io.FileOutputStream

import retrofit2.HttpException

internal object FenriroSdkResourcesDownloader {
    const val TAG = "FenriroDownloader"

    /**
     * Shared by all calls and built with default settings: no logging and 300-second timeouts.
     */
    private val apiService = FenriroResourceApiService()

    /**
     * storageDir - directory, where files should be download
     * url - url to download resources
     */
    suspend fun download(
        storageDir: File,
        url: String
    ): Boolean {
        return try {
            SdkLogger.debug(TAG, "Download, storageDir = $storageDir, url = $url")
            val body = apiService.resourcesApi.download(url)
            val stat = StatFs(storageDir.path)
            val diskFreeSpace = stat.availableBytes
            // Needs free space above twice the reported length, e.g. a 100 MB body needs more than
            // 200 MB. An unknown length of -1 gives -2 and passes the check.
            if (body.contentLength() * 2 > diskFreeSpace) {
                SdkLogger.warning(TAG, "Not enough disk space!")
                // Closed here because the streamed body is never read on this path.
                body.close()
                return false
            }
            // An existing file is truncated and overwritten; a failed write leaves the partial
            // file in place.
            val dstFile = File("${storageDir.absolutePath}/${EffectPlayerResourceManager.RESOURCES_ZIP}")
            SdkLogger.debug(TAG, "Download file = $dstFile")
            try {
                body.byteStream().use { input ->
                    FileOutputStream(dstFile).use { output ->
                        input.copyTo(output)
                    }
                }
                SdkLogger.debug(TAG, "Downloaded!")
                true
            } catch (exception: Exception) {
                SdkLogger.warning(TAG, "Cannot write effect to memory", exception)
                false
            }
        } catch (exception: HttpException) {
            SdkLogger.warning(TAG, "Cannot download SDK resources due to HTTP reason", exception)
            false
        } catch (exception: Exception) {
            SdkLogger.warning(TAG, "Cannot download resources", exception)
            false
        }
    }
}
