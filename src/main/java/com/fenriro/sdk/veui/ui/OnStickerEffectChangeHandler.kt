/*
 * Receives sticker creation params; cancel handling is optional by default.
 */
package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.StickerEffectCreationParams

interface OnStickerEffectChangeHandler {

    fun onStickerEffectAdded(params: StickerEffectCreationParams)

    fun onBottomSheetCanceled() {}
}
