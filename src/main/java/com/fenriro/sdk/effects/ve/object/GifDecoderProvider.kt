package com.fenriro.sdk.effects.ve.`object`

import android.net.Uri

/**
 * Opens a GIF for drawing; set once by the app on VideoEffectsHelper.gifDecoderProvider.
 */
fun interface GifDecoderProvider {

    @Throws(IllegalArgumentException::class)
    fun provide(uri: Uri): GifDecoder
}
