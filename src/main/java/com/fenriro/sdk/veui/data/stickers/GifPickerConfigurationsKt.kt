@file:JvmName("GifPickerConfigurationsKt")

package com.fenriro.sdk.veui.data.stickers

/**
 * Placeholder key. To setup your Giphy key on the Gif picker screen
 * pass your Giphy key to [GifPickerConfigurations].
 */
const val DEFAULT_STICKERS_API_KEY: String =
    "<-- Paste Giphy key here to load gif images -->"
