/*
 * Renders the host's text into a bitmap sized to fit it, anew on each getWatermarkBitmap call.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider

/**
 * The host's watermark: its text in white, sized for the screen density.
 */
class WatermarkProviderImpl(private val context: Context, private val text: String) : WatermarkProvider {
    override fun getWatermarkBitmap(): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // At density 3.0 the text size is 48 px.
            textSize = 16 * context.resources.displayMetrics.density
        }
        // coerceAtLeast(1) keeps createBitmap from throwing on empty text, which measures 0 wide.
        val width = paint.measureText(text).toInt().coerceAtLeast(1)
        val height = (paint.descent() - paint.ascent()).toInt().coerceAtLeast(1)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            // A baseline at -ascent puts the tallest glyph top at y 0, and the height from ascent
            // to descent leaves room for descenders.
            Canvas(this).drawText(text, 0f, -paint.ascent(), paint)
        }
    }
}
