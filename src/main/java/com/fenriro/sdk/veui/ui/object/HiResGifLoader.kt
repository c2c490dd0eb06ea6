package com.fenriro.sdk.veui.ui.`object`

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.StickerLoadingException
import unnamed.b12
import unnamed.p90
import unnamed.qt8

class HiResGifLoader (
    private val model: ObjectEffectEditorViewModel,
    private val sourceUri: Uri,
    private val url: String,
    private val effectUuid: ParcelUuid
) {
    suspend fun load()
    {
        // Only StickerLoadingException is caught and logged, and then handleResult is skipped. Any
        // other exception propagates to the caller.
        try {
            model.stickerLoader.loadStickerFile(qt8.a(sourceUri), url)
            p90.g(b12.c()) {
                HiResStickerResultHandler(model, effectUuid)
                    .handleResult()
            }
        } catch (e: StickerLoadingException) {
            SdkLogger.warning("EffectEditorViewModel", "loadHiResGif", e)
        }
    }
}
