/*
 * Switches to the AddSticker view state before changing the timeline. It then replaces a sticker
 * effect when replace is true, or adds a new one from the params otherwise.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

private suspend fun VideoEditorV2ViewModel.applyStickerEffect(
    replace: Boolean,
    params: StickerEffectCreationParams
) {
    setViewState(VideoEditorV2ViewModel.ViewState.AddSticker, false)
    if (replace) {
        timelineManager.replaceStickerEffect(params);
    } else {
        timelineManager.addStickerEffect(params);
    }
}
