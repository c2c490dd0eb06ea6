package com.fenriro.sdk.audiobrowser.data

import android.net.Uri

/**
 * Downloads a remote track into the SDK's audio folder and returns the local uri.
 */
interface SdkDownloadManager {
    suspend fun download(remoteUri: Uri, fileName: String): Result<Uri>
}
