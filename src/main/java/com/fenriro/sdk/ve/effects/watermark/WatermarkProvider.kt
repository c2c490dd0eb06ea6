package com.fenriro.sdk.ve.effects.watermark

import android.graphics.Bitmap

/**
 * Supplies the watermark picture; null for none.
 */
interface WatermarkProvider {
    fun getWatermarkBitmap(): Bitmap?
}
