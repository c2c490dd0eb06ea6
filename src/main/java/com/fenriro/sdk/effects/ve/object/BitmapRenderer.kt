package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size

/**
 * Draws a still bitmap (text, captions) over the frame; the bitmap is uploaded on the first draw.
 */
class BitmapRenderer(
    private val bitmap: Bitmap,
    drawSize: Size
) : ObjectRenderer(drawSize, OBJECT_FRAGMENT_SHADER) {

    private var uploaded = false

    override fun updateTexture(timeSec: Float) {
        if (!uploaded) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            uploaded = true
        }
    }
}
