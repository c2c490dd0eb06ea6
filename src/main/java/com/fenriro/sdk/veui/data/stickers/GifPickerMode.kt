/*
 * Sealed mode type: either a given list of sticker IDs, or search.
 */
package com.fenriro.sdk.veui.data.stickers

sealed class GifPickerMode {
    data class List(val stickersIds: kotlin.collections.List<String>) : GifPickerMode()
    object Search : GifPickerMode()
}
