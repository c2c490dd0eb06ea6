package com.fenriro.sdk.ve.effects.watermark

/**
 * Where a watermark sits in the frame.
 */
sealed class WatermarkAlignment {
    object Center : WatermarkAlignment()

    /**
     * In the bottom right corner, marginRightPx away from the right and bottom edges.
     */
    data class BottomRight(val marginRightPx: Int) : WatermarkAlignment()
}
