/*
 * Each call asks the provider for a bitmap and wraps it in a new WatermarkDrawable with the given
 * alignment; a null bitmap yields null.
 */
package com.fenriro.sdk.ve.effects.watermark

import com.fenriro.sdk.core.effects.VisualEffectDrawable

/**
 * Watermarks drawn from the provider's bitmap.
 */
class BitmapWatermarkBuilder(private val provider: WatermarkProvider) : WatermarkBuilder {
    override fun buildWatermarkObject(alignment: WatermarkAlignment): VisualEffectDrawable? =
        provider.getWatermarkBitmap()?.let { WatermarkDrawable(it, alignment) }
}
