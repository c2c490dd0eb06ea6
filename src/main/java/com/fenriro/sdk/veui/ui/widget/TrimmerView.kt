/*
 * A custom View: TrimmerParams give the clip's duration and the allowed range, thumbnails are
 * drawn side by side as squares, and touches drag the start or end handle. Time maps linearly to x
 * across the image area, which is inset by one handle width at each end. onLoadThumbs fires only
 * if the callback is set before the size is known. Touches are ignored until params are set and
 * trimming is on. A drag reports every move through onRangeChanged, then reports once more when
 * the finger lifts.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.veui.domain.TrimmerParams
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Trims one clip: the clip's thumbnails across the view with two handles for the start and the end
 * of the kept range, and the player position.
 */
class TrimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface ActionCallback {
        fun onLoadThumbs(thumbParams: ThumbParams)
        fun onRangeChanged(range: Range<Long>, pos: Long, isChangingInProgress: Boolean)
    }

    /**
     * Requested thumbnail size in pixels, square and equal to the content height, and how many fit
     * across the image area, rounded up.
     */
    data class ThumbParams(val imageWidth: Int, val imageHeight: Int, val imagesCountPerScreen: Int)

    /**
     * MODE_IDLE, or the handle being dragged: MODE_LEFT or MODE_RIGHT.
     */
    var mode = MODE_IDLE
        private set

    /**
     * Left edge and width of the thumbnails, which span the clip's whole source.
     */
    var imageAreaStart = 0f
        private set
    var imageAreaWidth = 0f
        private set

    /**
     * Handle width in pixels; the same width is reserved at both ends, so the image area starts
     * one handle width in.
     */
    private val handleWidth = HANDLE_WIDTH_DP * resources.displayMetrics.density
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val dimPaint = Paint().apply { color = DIM_COLOR }
    private val positionPaint = Paint().apply {
        color = Color.WHITE
        strokeWidth = POSITION_WIDTH_DP * resources.displayMetrics.density
    }
    private val rect = RectF()

    private var callback: ActionCallback? = null
    private var params: TrimmerParams? = null
    private var range = Range(0L, 0L)
    private var thumbs: List<Bitmap?> = emptyList()
    private var thumbsRotation = Rotation.ROTATION_0
    private var positionMs = 0L
    private var isTrimming = false

    /**
     * Zero when no params are set, which makes timeToX return the area start.
     */
    private val totalDurationMs: Long
        get() = (params?.totalDurationMicroSec ?: 0L) / 1000

    fun setActionCallback(callback: ActionCallback) {
        this.callback = callback
    }

    fun setParams(params: TrimmerParams) {
        this.params = params
        range = params.range
        invalidate()
    }

    fun setThumbs(thumbs: List<Bitmap?>) {
        this.thumbs = thumbs
        invalidate()
    }

    fun setThumbsRotation(rotation: Rotation?) {
        thumbsRotation = rotation ?: Rotation.ROTATION_0
        invalidate()
    }

    fun setPlayerPosition(positionMs: Long) {
        this.positionMs = positionMs
        invalidate()
    }

    /**
     * The handles react to touches only while trimming.
     */
    fun setTrimmerState(isTrimming: Boolean) {
        this.isTrimming = isTrimming
        mode = MODE_IDLE
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        imageAreaStart = handleWidth
        // Example: w=300 and a 36 px handle (12 dp at density 3) give start 36 and width 228; a
        // thumbHeight of 76 then gives ceil(228/76)=3 thumbs per screen.
        imageAreaWidth = (w - 2 * handleWidth).coerceAtLeast(0f)
        val thumbHeight = h - paddingTop - paddingBottom
        if (thumbHeight > 0 && imageAreaWidth > 0) {
            callback?.onLoadThumbs(ThumbParams(thumbHeight, thumbHeight, ceil(imageAreaWidth / thumbHeight).toInt()))
        }
    }

    /**
     * Linear map: with 10 000 ms in total and a width of 228, 5 000 ms lands at 36 + 114 = 150.
     */
    private fun timeToX(timeMs: Long): Float =
        if (totalDurationMs > 0) imageAreaStart + imageAreaWidth * timeMs / totalDurationMs else imageAreaStart

    /**
     * Inverse of timeToX, clamped to [0, totalDurationMs], so a drag past either end stops at the
     * clip's bounds.
     */
    private fun xToTime(x: Float): Long =
        ((x - imageAreaStart) / imageAreaWidth * totalDurationMs).toLong().coerceIn(0L, totalDurationMs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val thumbSize = bottom - top
        thumbs.forEachIndexed { index, bitmap ->
            bitmap ?: return@forEachIndexed
            val left = imageAreaStart + index * thumbSize
            if (left >= imageAreaStart + imageAreaWidth) return@forEachIndexed
            // Clipping keeps the last thumbnail from spilling past the image area, so a partial
            // final square is cut off.
            rect.set(left, top, minOf(left + thumbSize, imageAreaStart + imageAreaWidth), bottom)
            canvas.save()
            canvas.clipRect(rect)
            canvas.rotate(thumbsRotation.angle.toFloat(), left + thumbSize / 2, top + thumbSize / 2)
            // rect is reset to the full square after clipping, so the bitmap keeps its scale and
            // the clip only hides what falls outside.
            rect.set(left, top, left + thumbSize, bottom)
            canvas.drawBitmap(bitmap, null, rect, null)
            canvas.restore()
        }
        val startX = timeToX(range.lower)
        val endX = timeToX(range.upper)
        // Everything outside the kept range is dimmed; the start handle sits left of startX and
        // the end handle right of endX, both outside the range.
        canvas.drawRect(imageAreaStart, top, startX, bottom, dimPaint)
        canvas.drawRect(endX, top, imageAreaStart + imageAreaWidth, bottom, dimPaint)
        canvas.drawRect(startX - handleWidth, top, startX, bottom, handlePaint)
        canvas.drawRect(endX, top, endX + handleWidth, bottom, handlePaint)
        val positionX = timeToX(positionMs)
        canvas.drawLine(positionX, top, positionX, bottom, positionPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val trimmerParams = params
        if (!isTrimming || trimmerParams == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Distances are measured to each handle's centre: half a handle left of the start
                // and half a handle right of the end.
                val toStart = abs(event.x - (timeToX(range.lower) - handleWidth / 2))
                val toEnd = abs(event.x - (timeToX(range.upper) + handleWidth / 2))
                mode = when {
                    // Ties go to the start handle; a touch more than two handle widths from both
                    // grabs nothing and is not consumed.
                    toStart <= toEnd && toStart <= handleWidth * 2 -> MODE_LEFT
                    toEnd < toStart && toEnd <= handleWidth * 2 -> MODE_RIGHT
                    else -> MODE_IDLE
                }
                return mode != MODE_IDLE
            }

            MotionEvent.ACTION_MOVE -> if (mode != MODE_IDLE) {
                moveHandle(event.x, trimmerParams)
                // true marks the drag as ongoing, and the position sent is the time of the handle
                // being moved.
                callback?.onRangeChanged(range, handlePosition(), true)
                invalidate()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (mode != MODE_IDLE) {
                // idle before the last report, so the callback sees the drag ended (the handle's time label hides)
                val position = handlePosition()
                mode = MODE_IDLE
                callback?.onRangeChanged(range, position, false)
                invalidate()
            }
        }
        return true
    }

    private fun handlePosition() = if (mode == MODE_RIGHT) range.upper else range.lower

    /**
     * The kept range stays at least the minimum duration and at most the available one.
     */
    private fun moveHandle(x: Float, trimmerParams: TrimmerParams) {
        val minDurationMs = trimmerParams.minDurationMicroSec / 1000
        val maxDurationMs = trimmerParams.availableDurationMs
        val timeMs = xToTime(x)
        range = if (mode == MODE_LEFT) {
            // Example: with upper 8 000, min 1 000 and max 5 000 ms, the start is held within [3
            // 000, 7 000], both bounds floored at 0.
            val start = timeMs.coerceIn((range.upper - maxDurationMs).coerceAtLeast(0L), (range.upper - minDurationMs).coerceAtLeast(0L))
            Range(start, range.upper)
        } else {
            // The end is held between lower+min and lower+max, each capped at the clip's total
            // duration.
            val end = timeMs.coerceIn(minOf(range.lower + minDurationMs, totalDurationMs), minOf(range.lower + maxDurationMs, totalDurationMs))
            Range(range.lower, end)
        }
    }

    companion object {
        const val MODE_IDLE = 0
        const val MODE_LEFT = 1
        const val MODE_RIGHT = 2

        private const val HANDLE_WIDTH_DP = 12
        private const val POSITION_WIDTH_DP = 2
        private const val DIM_COLOR = 0x99000000.toInt()
    }
}
