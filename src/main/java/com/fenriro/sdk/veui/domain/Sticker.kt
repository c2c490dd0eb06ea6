package com.fenriro.sdk.veui.domain

/**
 * A GIF sticker offered by the sticker source: a small preview and the full-size original.
 */
data class Sticker(
    val id: String,
    val previewUrl: String,
    val originalUrl: String,
    val title: String
)
