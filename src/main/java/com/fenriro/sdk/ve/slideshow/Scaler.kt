package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.util.Size

/**
 * Draws a bitmap into a new viewport-sized bitmap.
 */
internal interface Scaler {
    fun scale(viewport: Size, bitmap: Bitmap, recycle: Boolean): Bitmap
}
