package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.StickerLoadingException
import kotlinx.coroutines.withContext
import unnamed.UriFileConverter

private suspend fun EditorViewModel.runLoadHiResGif(
    sourceUri: Uri,
    url: String,
    effectUuid: ParcelUuid
) {
    try {
        val animatedSticker = UriFileConverter.toFile(sourceUri)
        stickerLoader.loadStickerFile(
            stickerFile = animatedSticker,
            stickerId = url
        )
        // applyHiResGif runs on the main dispatcher; file conversion and loading run on the
        // caller's context.
        withContext(CoroutineDispatcherProvider.main) {
            applyHiResGif(effectUuid)
        }
    } catch (ex: StickerLoadingException) {
        SdkLogger.warning("EditorViewModel", "Cannot load hi res gif", ex)
    }
}
