/*
 * Items for the sticker list: a loaded sticker or the loading placeholder.
 */
package com.fenriro.sdk.veui.ui.sticker

import com.fenriro.sdk.veui.domain.Sticker

internal sealed class StickerStatus {
    object InProgress : StickerStatus()
    data class Success(val sticker: Sticker) : StickerStatus()

    /**
     * Equality lets list subtraction remove the placeholder and match stickers.
     */
    override fun equals(other: Any?): Boolean {
        return when (this) {
            is Success -> other is Success && sticker == other.sticker
            is InProgress -> other is InProgress
        }
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
