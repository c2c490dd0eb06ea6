/*
 * Draws the licence notice into a new ARGB bitmap on every call. The text is measured with a white
 * anti-aliased paint, the bitmap is sized to the text plus padding, filled with half-transparent
 * black, and the text is drawn on top.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * The watermark shown when the licence does not cover the feature in use: the licence notice
 * written on a translucent band.
 */
class ExpiredTokenWatermarkProvider(private val context: Context) : WatermarkProvider {
    override fun getWatermarkBitmap(): Bitmap {
        val text = TEXT
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = TEXT_SIZE
        }
        val width = paint.measureText(text).toInt() + 2 * PADDING
        // With TEXT_SIZE 32 and PADDING 8 the band is 48 px tall and 16 px wider than the text.
        val height = (TEXT_SIZE + 2 * PADDING).toInt()
        return Bitmap.createBitmap(width.coerceAtLeast(1), height, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply {
                drawColor(Color.argb(128, 0, 0, 0))
                // ascent is negative, so a baseline at PADDING minus ascent leaves the top of the
                // text PADDING below the bitmap's top edge.
                drawText(text, PADDING.toFloat(), PADDING - paint.ascent(), paint)
            }
        }
    }

    private companion object {
        const val TEXT = "The licence token does not cover this feature"
        const val TEXT_SIZE = 32f
        const val PADDING = 8
    }
}
