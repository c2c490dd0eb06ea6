/*
 * Exposes the key from GifPickerConfigurations as stickerKey, read once at construction.
 */
package com.fenriro.sdk.veui.data.stickers

class StickerKeyProvider(gifPickerConfigurations: GifPickerConfigurations) {
    val stickerKey = gifPickerConfigurations.giphyApiKey
}
