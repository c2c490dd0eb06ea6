package com.fenriro.sdk.ve.effects.watermark

import com.fenriro.sdk.core.effects.VisualEffectDrawable

/**
 * Builds the drawable of a watermark; null when there is no watermark.
 */
interface WatermarkBuilder {
    fun buildWatermarkObject(alignment: WatermarkAlignment): VisualEffectDrawable?
}
