package com.fenriro.sdk.ve.slideshow

import android.util.Size

/**
 * Loads a picture, scaled to the video, into a GL texture and returns the picture's own size.
 */
internal interface TextureLoader {
    fun load(textureID: Int, scaler: Scaler): Size
}
