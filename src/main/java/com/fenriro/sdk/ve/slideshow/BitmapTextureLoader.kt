package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.gl.BnBGLUtils

/**
 * Loads a bitmap the caller keeps (it is not recycled).
 */
internal class BitmapTextureLoader(
    private val bitmap: Bitmap,
    private val videoSize: Size
) : TextureLoader {
    override fun load(textureID: Int, scaler: Scaler): Size {
        BnBGLUtils.loadTextureBitmap(textureID, scaler.scale(videoSize, bitmap, false), true)
        return Size(bitmap.width, bitmap.height)
    }
}
