/*
 * Loads a hi-res GIF from the url into the file behind sourceUri, then flags the matching sticker
 * as hi-res on the main thread; a StickerLoadingException is logged and leaves the sticker
 * unchanged.
 */
package com.fenriro.sdk.veui.ui.editing

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.core.net.toFile

private const val TAG = "TimelineManager"

internal suspend fun CoroutineScope.loadHiResolutionGif(
    manager: TimelineManager,
    uuid: ParcelUuid,
    url: String,
    sourceUri: Uri,
) {
    try {
        SdkLogger.debug(TAG, "loadHiResolutionGif uuid = $uuid, url = $url")
        // sourceUri must use the file scheme, or toFile throws, and that exception is not caught
        // here.
        val file = sourceUri.toFile()
        manager.stickerLoader.loadStickerFile(file, url)
        // The effect update runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            applyHiResolutionSticker(manager, uuid)
        }
    } catch (e: StickerLoadingException) {
        SdkLogger.warning(TAG, "Cannot load hi res gif", e)
    }
}
