/*
 * A line-background span that, for each line drawn, rebuilds one shared path from the owning
 * TextView's layout bounds for that line, widened by padding, and fills it with its own paint. The
 * TextView is held weakly. If the TextView is gone, the path stays empty, nothing is drawn, and a
 * warning is logged.
 */
package com.fenriro.sdk.core.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import android.text.style.LineBackgroundSpan
import android.widget.TextView

import com.fenriro.sdk.core.ext.SdkLogger

import java.lang.ref.WeakReference

/**
 * Draws a rounded background behind each non-empty line of the text.
 * */
class RoundedBackgroundColorSpan(
        color: Int,
        textView: TextView,
        padding: Float,
        radius: Float,
) : LineBackgroundSpan {
    private val padding: Float
    private val rect = RectF()
    private val radius: Float
    /**
     * The weak reference keeps the span from holding the TextView in memory.
     */
    private val textViewOwner: WeakReference<TextView> = WeakReference(textView)
    /**
     * The path and rect are reused for every line, which is why drawBackground rebuilds the path
     * before each draw.
     */
    private val path = Path()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }

    private fun calculatePath(lnum: Int) {
        path.reset()
        val layout: Layout? = textViewOwner.get()?.layout
        if (layout != null) {
            // The bounds come from the layout rather than from drawBackground's arguments. Padding
            // is added on the left and right only.
            rect[layout.getLineLeft(lnum) - padding, layout.getLineTop(lnum).toFloat(), layout.getLineRight(lnum) + padding] = layout.getLineBottom(lnum).toFloat()
            if (!isLineEmpty(rect)) {
                val roundedCornerRadius = radius

                // Each corner is a quadratic curve whose control point is the rect's corner,
                // starting and ending radius away from it along the two edges.
                path.moveTo(rect.left + roundedCornerRadius, rect.top)
                path.quadTo(rect.left, rect.top, rect.left, rect.top + roundedCornerRadius)
                path.lineTo(rect.left, rect.bottom - roundedCornerRadius)
                path.quadTo(rect.left, rect.bottom, rect.left + roundedCornerRadius, rect.bottom)
                path.lineTo(rect.right - roundedCornerRadius, rect.bottom)
                path.quadTo(rect.right, rect.bottom, rect.right, rect.bottom - roundedCornerRadius)
                path.lineTo(rect.right, rect.top + roundedCornerRadius)
                path.quadTo(rect.right, rect.top, rect.right - roundedCornerRadius, rect.top)
                path.close()
            }
        } else {
            SdkLogger.warning(TAG, "Try to get access to view that was destroyed.")
        }
    }

    /**
     * For example, with a padding of 8 an empty line is 16 wide, which is not more than 17, so it
     * is skipped. A line whose text is only 1 wide also gives 17 and is skipped too.
     */
    private fun isLineEmpty(line: RectF): Boolean {
        return line.width() <= 2.0f * padding + 1
    }

    companion object {
        private const val TAG = "RoundedBackgroundColor"
    }

    init {
        this.padding = padding
        this.radius = radius
    }

    override fun drawBackground(
            c: Canvas, p: Paint,
            left: Int, right: Int,
            top: Int, baseline: Int, bottom: Int,
            text: CharSequence, start: Int, end: Int, lnum: Int
    ) {
        calculatePath(lnum)
        // The paint passed in is not used, and an empty path draws nothing.
        c.drawPath(path, paint)
    }
}
