package com.fenriro.sdk.veui.ui.editor

import android.os.ParcelUuid
import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine body that runs viewModel.handleLoadHiResStickerResult for the effect and ignores the result
 */
internal class LoadHiResGifCoroutine(
    private val viewModel: EditorViewModel,
    private val effectUuid: ParcelUuid
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the view model finishes handling the hi-res sticker for this effect uuid.
        viewModel.handleLoadHiResStickerResult(effectUuid)
    }
}
