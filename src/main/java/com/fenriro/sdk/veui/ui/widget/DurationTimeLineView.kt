/*
 * Draws a horizontal strip of rounded segments, one per duration, each as wide as its share of a
 * maximum duration and followed by a divider bar. Callers fill the list with setDurationList and
 * set the scale with setMaxDuration, then call update to change one segment and color it with the
 * fit or limit color. Every setter invalidates, so onDraw repaints from the shared list,
 * highlighted index and limit flag.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.veui.R

internal class DurationTimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Segment lengths in milliseconds, in left-to-right order; setDurationList copies the caller's
     * items in, so later changes to the caller's list do not show here.
     */
    private val durationList = arrayListOf<Long>()
    private val stableItemPaint = Paint()
    private val changeableItemPaint = Paint()
    private val splitFragmentPaint = Paint()
    private val backgroundColor: Int
    private val dividerColor: Int
    private val stableColor: Int
    private val fitColor: Int
    private val limitColor: Int
    private val dividerWidth: Int
    /**
     * Rounded outline of the whole view, rebuilt in onSizeChanged from the new size and
     * cornerRadius.
     */
    private val cornersPath = Path()
    private val cornerRadius: Float

    private var limitExceeded = false
    private var maxDurationMs: Long = 0
    /**
     * Index of the segment drawn with changeableItemPaint; setDurationList resets it to -1, which
     * matches no index, so nothing is highlighted until update runs.
     */
    private var checkedPosition: Int = 1

    private fun drawFullHeightRect(canvas: Canvas, start: Float, end: Float, itemPaint: Paint, radius: Float) {
        canvas.drawRoundRect(start, 0F, end, canvas.height.toFloat(), radius, radius, itemPaint)
    }

    private fun setCheckedPosition(position: Int) {
        checkedPosition = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // While the limit is exceeded, one divider fewer is taken out of the width.
        val itemCount = if (limitExceeded) {
            durationList.size - 1
        } else {
            durationList.size
        }
        // Pixels per millisecond after the dividers are removed from the width: width 1000 px,
        // three items, dividerWidth 10 and maxDurationMs 10000 give (1000 - 30) / 10000 = 0.097,
        // so a 4000 ms item is 388 px wide and its divider ends at 398 px. With maxDurationMs
        // still 0, the widths come out infinite or NaN.
        val widthPerMs = ((width - (itemCount * dividerWidth)).toFloat()) / maxDurationMs
        durationList.forEachIndexed { index, itemDuration ->
            val itemWidth = widthPerMs * itemDuration
            val itemEnd = itemWidth + dividerWidth
            val itemPaint =
                if (index == checkedPosition) changeableItemPaint
                else stableItemPaint

            drawFullHeightRect(canvas, 0F, itemWidth, itemPaint, cornerRadius)
            drawFullHeightRect(canvas, itemWidth, itemEnd, splitFragmentPaint, 0F)
            // Each item is drawn from the origin, so shift the canvas past the item and its divider
            canvas.translate(itemEnd, 0f)
        }

        canvas.clipPath(cornersPath)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.reset()
        cornersPath.addRoundRect(RectF(0F, 0F, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
    }

    fun setDurationList(durationList: List<Long>) {
        with(this.durationList) {
            clear()
            addAll(durationList)
        }
        setCheckedPosition(-1)
        invalidate()
    }

    fun setMaxDuration(durationMs: Long) {
        maxDurationMs = durationMs
        invalidate()
    }

    /**
     * Replaces one segment's duration and highlights it; limitExceeded picks limitColor or
     * fitColor for that segment and also changes the divider count onDraw reserves. A position
     * past the last index throws IllegalArgumentException.
     */
    fun update(position: Int, durationMs: Long, limitExceeded: Boolean) {
        if (position > durationList.lastIndex) {
            throw IllegalArgumentException("Item not exist")
        }

        setCheckedPosition(position)

        this.limitExceeded = limitExceeded
        changeableItemPaint.color = if (limitExceeded) {
            limitColor
        } else {
            fitColor
        }

        durationList[position] = durationMs
        invalidate()
    }

    /**
     * Colors, divider width and corner radius fall back to transparent, black or zero when unset;
     * changeableItemPaint gets its color only in update.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DurationTimeLineView)
        backgroundColor = typedArray.getColor(R.styleable.DurationTimeLineView_timeline_duration_background_color, Color.TRANSPARENT)
        dividerColor = typedArray.getColor(R.styleable.DurationTimeLineView_timeline_duration_divider_color, Color.BLACK)
        stableColor = typedArray.getColor(R.styleable.DurationTimeLineView_timeline_duration_stable_color, Color.BLACK)
        fitColor = typedArray.getColor(R.styleable.DurationTimeLineView_timeline_duration_fit_color, Color.TRANSPARENT)
        limitColor = typedArray.getColor(R.styleable.DurationTimeLineView_timeline_duration_limit_color, Color.TRANSPARENT)
        dividerWidth = typedArray.getDimensionPixelSize(R.styleable.DurationTimeLineView_timeline_duration_divider_width, 0)
        cornerRadius = typedArray.getDimension(R.styleable.DurationTimeLineView_timeline_duration_corner_radius, 0F)
        setBackgroundColor(backgroundColor)
        typedArray.recycle()

        setBackgroundColor(backgroundColor)

        splitFragmentPaint.color = dividerColor
        stableItemPaint.color = stableColor
    }
}
