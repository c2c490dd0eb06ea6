/*
 * Renders text lines, or one link line with a leading icon, into an ARGB bitmap.
 * multipleTextAsBitmap picks the lines and sizes the bitmap with calculateBitmapSize. It can paint
 * a rounded box behind each line through drawBackground, then draws the lines with drawText. Every
 * step uses the paint's line height, descent() - ascent(), so the background rows and the text
 * rows line up.
 */
package com.fenriro.sdk.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.VectorDrawable
import android.text.TextPaint
import android.view.Gravity
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.core.ui.ext.getVectorDrawable

const val MAXIMUM_TEXT_SIZE = 256f
const val TEXT_BITMAP_SCALE_FACTOR = 4f

fun calculateBitmapSize(
    textPaint: TextPaint,
    padding: Float,
    iconSpace: Int,
    targetTextLines: List<String>
): Triple<Float, Float, List<Float>> {
    // Each entry is the pixel width of the matching line, so the background can size each row to
    // its own line.
    val linesWidthList = targetTextLines.map { textPaint.measureText(it) }
    // An empty line list makes max() throw, so at least one line is required.
    val textMaxWidth = linesWidthList.max()

    // Each row is one line height plus 0.5 of slack. For example, padding 10, ascent -20 and
    // descent 5 give rows of 25.5, so two lines take 20 + 51 = 71.
    val heightF = padding * 2 + (textPaint.descent() - textPaint.ascent() + 0.5f) * targetTextLines.size
    // The widest line sets the width: padding 10, a widest line of 100 and no icon give 120.5,
    // which the caller truncates to 120 pixels.
    val widthF = padding * 2 + (textMaxWidth + 0.5f) + iconSpace

    return Triple(widthF, heightF, linesWidthList)
}

/**
 * Builds a rounded rectangle from four straight edges joined by quadratic curves whose control
 * point is the sharp corner of rect.
 */
private fun createBackgroundPath(rect: RectF, radius: Float): Path {
    val path = Path()
    path.moveTo(rect.left + radius, rect.top)
    path.quadTo(rect.left, rect.top, rect.left, rect.top + radius)
    path.lineTo(rect.left, rect.bottom - radius)
    path.quadTo(rect.left, rect.bottom, rect.left + radius, rect.bottom)
    path.lineTo(rect.right - radius, rect.bottom)
    path.quadTo(rect.right, rect.bottom, rect.right, rect.bottom - radius)
    path.lineTo(rect.right, rect.top + radius)
    path.quadTo(rect.right, rect.top, rect.right - radius, rect.top)
    path.close()
    return path
}

private fun drawBackground(
    canvas: Canvas,
    paint: Paint,
    textLines: List<String>,
    linesWidthList: List<Float>,
    cHeight: Float,
    cWidth: Float,
    iconWidth: Float,
    gravity: Int,
    padding: Float,
    radius: Float
) {
    val rect = RectF()

    // Any gravity other than CENTER or END starts the row box at x = 0.
    fun calculateX(rectWidth: Float): Float = when (gravity) {
        Gravity.CENTER -> (cWidth - rectWidth - padding * 2 - iconWidth) / 2
        Gravity.END -> cWidth - 2 * padding - rectWidth
        else -> 0f
    }

    // Rows stack at cHeight steps by index, and an empty line draws no box but still keeps its row
    // slot.
    linesWidthList.zip(textLines).forEachIndexed { index, (rectWidth, text) ->
        if (text.isNotEmpty()) {
            val left = calculateX(rectWidth)
            rect.set(
                left,
                index * cHeight,
                rectWidth + left + 2 * padding + iconWidth,
                (index + 1) * cHeight
            )
            canvas.drawPath(createBackgroundPath(rect, radius), paint)
        }
    }
}

private fun drawText(
    canvas: Canvas,
    paint: Paint,
    iconSize: Int,
    cWidth: Float,
    text: List<String>,
    gravity: Int,
    padding: Float,
    drawableStart: VectorDrawable?
) {
    // The first baseline sits at -ascent, so the first line's top touches y = 0; each later line
    // moves down one line height.
    var baseHeight: Float = -paint.ascent()

    fun calculateX(textLine: String): Float = when (gravity) {
        Gravity.CENTER -> (cWidth - paint.measureText(textLine)) / 2
        Gravity.END -> cWidth - paint.measureText(textLine) - padding
        else -> padding
    }

    val iconOffset: Int
    if (drawableStart != null) {
        drawableStart.applyColor(paint.color)
        val iconBitmap = Bitmap.createBitmap(iconSize.coerceAtLeast(1), iconSize.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val iconPadding = padding.toInt()
        // Text is later shifted right by half of this value, using integer division.
        iconOffset = iconSize + iconPadding
        drawableStart.setBounds(iconPadding, iconPadding, iconSize + iconPadding, iconOffset)
        drawableStart.draw(canvas)
        canvas.drawBitmap(iconBitmap, 0f, baseHeight, Paint(Paint.FILTER_BITMAP_FLAG))
    } else {
        iconOffset = 0
    }

    // Text is shifted by half of the space taken by the icon
    text.forEach { line ->
        canvas.drawText(line, calculateX(line) + iconOffset / 2, baseHeight, paint)
        baseHeight += paint.descent() - paint.ascent()
    }
}

fun multipleTextAsBitmap(
    context: Context,
    text: List<String>,
    link: String?,
    textPaint: TextPaint,
    backgroundPaint: Paint,
    isTextFillBackground: Boolean,
    gravity: Int,
    padding: Float,
    radius: Float
): Bitmap {
    // A non-null link replaces all the text with that single line and reserves a square icon slot
    // one line height wide.
    val textLines = if (link != null) listOf(link) else text
    val iconWidth =
        if (link != null) (textPaint.descent() - textPaint.ascent()).toInt() else 0

    val (widthF, heightF, linesWidthList) = calculateBitmapSize(
        textPaint, padding, iconWidth, textLines
    )

    val bitmap = Bitmap.createBitmap(widthF.toInt(), heightF.toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // Link bitmaps are always centred, whatever gravity was requested.
    val actualGravity = if (link != null) Gravity.CENTER else gravity

    if (isTextFillBackground) {
        drawBackground(
            canvas,
            backgroundPaint,
            textLines,
            linesWidthList,
            textPaint.descent() - textPaint.ascent(),
            widthF,
            iconWidth.toFloat(),
            actualGravity,
            padding,
            radius
        )
    }
    // The icon size is the slot minus padding on both sides: a 25 px slot with padding 4 gives 17,
    // and drawText raises anything below 1 to 1.
    drawText(
        canvas,
        textPaint,
        iconWidth - padding.toInt() * 2,
        widthF,
        textLines,
        actualGravity,
        padding,
        if (link == null) null else context.getVectorDrawable(R.drawable.ic_link_small)
    )
    return bitmap
}
