package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.effects.ve.`object`.BaseObjectDrawable
import java.util.UUID

/**
 * Blurs (pixelates in squares of squareSize pixels) the part of the video covered by the mask
 * bitmap, placed in the quad of the params; type 6. After the mask bitmap is redrawn in place,
 * requestMaskReload makes the renderers upload it again.
 */
class BlurDrawable(
    customUuid: UUID,
    private val maskBitmap: Bitmap,
    params: RenderParamsProvider,
    private val squareSize: Int
) : BaseObjectDrawable<BlurDrawable>(customUuid, params), MaskReloader {

    @Volatile
    private var maskVersion = 0

    override fun requestMaskReload() {
        maskVersion++
    }

    override fun getCacheKey(): String = maskBitmap.toString()

    override fun getType(): Int = 6

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        BlurRenderer(maskBitmap, squareSize, drawSize) { maskVersion }

    /**
     * The copy shares the mask bitmap and uuid; only RectParams gets its own copy.
     */
    override fun createCopy(): BlurDrawable {
        return if (params is RectParams) {
            BlurDrawable(customUuid, maskBitmap, params.createCopy(), squareSize)
        } else {
            BlurDrawable(customUuid, maskBitmap, params, squareSize)
        }
    }
}
