/*
 * Draws a bitmap into a new viewport-sized ARGB_8888 bitmap over black, placed in the rect a
 * subclass returns from makeScaleRect. correctH and correctW are helpers for centering such a
 * rect.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size

internal abstract class BaseScaler : Scaler {

    // Centers the rect vertically so that its height matches width * aspect
    fun correctH(wh: Size, aspect: Float, rect: Rect) {
        // For example, a 100x200 viewport with aspect 1.5 gives diff 25, so top is 25 and bottom
        // is 175, a height of 150.
        val diff = (wh.height - wh.width * aspect) / 2

        rect.top = diff.toInt()
        rect.bottom = (wh.height - diff).toInt()
    }

    // Centers the rect horizontally so that its width matches height / aspect
    fun correctW(wh: Size, aspect: Float, rect: Rect) {
        val diff = (wh.width - wh.height / aspect) / 2

        rect.left = diff.toInt()
        rect.right = (wh.width - diff).toInt()
    }

    override fun scale(viewport: Size, bitmap: Bitmap, recycle: Boolean): Bitmap {
        val bitmapSized =
            Bitmap.createBitmap(viewport.width, viewport.height, Bitmap.Config.ARGB_8888)

        Canvas(bitmapSized).apply {
            // The opaque black fill shows wherever the scaled rect leaves the viewport uncovered.
            drawARGB(255, 0, 0, 0)
            drawBitmap(bitmap, null, makeScaleRect(viewport, bitmap), Paint(Paint.FILTER_BITMAP_FLAG))
        }
        if (recycle) bitmap.recycle()
        return bitmapSized
    }

    abstract fun makeScaleRect(viewport: Size, bitmap: Bitmap): Rect
}
