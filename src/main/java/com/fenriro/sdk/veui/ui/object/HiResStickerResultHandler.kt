package com.fenriro.sdk.veui.ui.`object`

import android.os.ParcelUuid

internal class HiResStickerResultHandler(
    private val model: ObjectEffectEditorViewModel,
    private val effectUuid: ParcelUuid
) {
    /**
     * Runs only after the sticker file loaded without a StickerLoadingException.
     */
    fun handleResult() {
        model.handleLoadHiResStickerResult(effectUuid)
    }
}
