package com.fenriro.sdk.effects.ve.`object`

import android.net.Uri

/**
 * Opens a GIF for drawing; VeSdkKoinModule sets it on VideoEffectsHelper.gifDecoderProvider at Koin start.
 */
fun interface GifDecoderProvider {

    @Throws(IllegalArgumentException::class)
    fun provide(uri: Uri): GifDecoder
}
