/*
 * Wraps a watermark bitmap as a VisualEffectDrawable. Its id, type and cache key are fixed for
 * each instance. Its position is known only once createEffectRenderer runs for a draw size, which
 * writes the coordinates into the RectParams that getRenderParamsProvider returns, so those params
 * hold real values only after a renderer has been made.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.`object`.BitmapRenderer
import com.fenriro.sdk.ve.ext.setCoordinates
import java.util.UUID

/**
 * A watermark bitmap drawn over the whole video at its alignment. Its place is known once the
 * renderer is made for a draw size. Watermarks are drawables of type 5.
 */
internal class WatermarkDrawable(
    private val bitmap: Bitmap,
    private val alignment: WatermarkAlignment
) : VisualEffectDrawable {
    private val id = UUID.randomUUID()
    private val rectParams = RectParams()

    override fun getUuid(): UUID = id

    override fun getType(): Int = 5

    /**
     * The random id gives every instance a distinct cache key, even when two of them show the same
     * bitmap.
     */
    override fun getCacheKey(): String = "watermark_$id"

    override fun getRenderParamsProvider(): RenderParamsProvider = rectParams

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        // For a 1080x1920 draw size and a 400x48 bitmap, Center gives (340, 936) and
        // BottomRight(16) gives (664, 1856).
        val (x, y) = when (alignment) {
            is WatermarkAlignment.Center -> (drawSize.width - width) / 2 to (drawSize.height - height) / 2
            is WatermarkAlignment.BottomRight ->
                drawSize.width - width - alignment.marginRightPx to drawSize.height - height - alignment.marginRightPx
        }
        rectParams.setCoordinates(x, y, width, height, 1f, 0f)
        return BitmapRenderer(bitmap, drawSize)
    }
}
