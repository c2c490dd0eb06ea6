package com.fenriro.sdk.veui.data.stickers

/**
 * Configurations for gif picker
 * @property giphyApiKey Giphy API key.
 * @property giphyRating To setup the contents ratings, or the filtering level required to show gifs.
 */
data class GifPickerConfigurations(
    var giphyApiKey: String = DEFAULT_STICKERS_API_KEY,
    var giphyRating: String = "",
    val mode: GifPickerMode = GifPickerMode.Search
)
