package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * The picture's rect in the viewport when it is scaled by the given factor from fitting inside
 * (0) to covering the viewport (1), centred.
 */
private fun scaleRect(viewport: Size, bitmap: Bitmap, cover: Float): Rect {
    val inside = minOf(viewport.width.toFloat() / bitmap.width, viewport.height.toFloat() / bitmap.height)
    val outside = maxOf(viewport.width.toFloat() / bitmap.width, viewport.height.toFloat() / bitmap.height)
    val scale = inside + (outside - inside) * cover
    val width = (bitmap.width * scale).toInt()
    val height = (bitmap.height * scale).toInt()
    val left = (viewport.width - width) / 2
    val top = (viewport.height - height) / 2
    return Rect(left, top, left + width, top + height)
}

/**
 * The whole picture is shown, with black bars.
 */
internal class ScalerInside : BaseScaler() {
    override fun makeScaleRect(viewport: Size, bitmap: Bitmap) = scaleRect(viewport, bitmap, 0f)
}

/**
 * The picture covers the frame and is cropped.
 */
internal class ScalerOutside : BaseScaler() {
    override fun makeScaleRect(viewport: Size, bitmap: Bitmap) = scaleRect(viewport, bitmap, 1f)
}

/**
 * Halfway between inside and outside: some crop, some bars.
 */
internal class ScalerBalanced : BaseScaler() {
    override fun makeScaleRect(viewport: Size, bitmap: Bitmap) = scaleRect(viewport, bitmap, 0.5f)
}
