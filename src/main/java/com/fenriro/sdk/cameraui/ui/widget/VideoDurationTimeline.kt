/*
 * Draws a rounded timeline bar and lets the user drag a cursor to pick a requested duration
 * between minDurationMs and maxDurationMs. onDraw paints the default background, then the recorded
 * part, then evenly spaced interval marks, then the cursor, all from the three duration
 * properties. Each duration setter triggers a redraw. Touches move the cursor, clamped between the
 * already recorded length and the right edge, and each step is turned into milliseconds and
 * reported through ActionCallback. The rounded outline path is built in onSizeChanged, which runs
 * before the first draw.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.cameraui.R
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import kotlin.math.max
import kotlin.math.min

internal class VideoDurationTimeline @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle) {

    private val defaultBackgroundPaint = Paint()
    private val recordedBackgroundPaint = Paint()
    private val defaultLinesPaint = Paint().apply {
        isAntiAlias = true
    }
    private val recordedLinesPaint = Paint().apply {
        isAntiAlias = true
    }
    private val cursorPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val cornersPath = Path()

    /**
     * These are assigned once from XML attributes in init, with resource or constant fallbacks,
     * and stay fixed afterwards.
     */
    private val lineWidth: Float
    private val linesHeightPercent: Float
    private val linesIntervalMs: Long
    private val cornerRadius: Float
    private val disabledAlpha: Float

    /**
     * Cursor x in pixels, kept within 0..width by onTouchEvent; requestedDurationMs is computed
     * from it on every read.
     */
    private var currentCursorPosition = 0F

    var onActionCallback: ActionCallback? = null

    /**
     * The duration setters only store the value and invalidate. The cursor is not moved, so
     * requestedDurationMs can change for the same cursor position.
     */
    var maxDurationMs: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    var minDurationMs: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    var recordedDurationMs: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    init {
        // The cursor starts at the end of the timeline once the view has a width
        if (isLayoutRequested || !ViewCompat.isLaidOut(this)) {
            // Width is still 0 before the first layout, so the cursor is placed at the right edge
            // on the first layout pass. The listener removes itself so later layouts keep the
            // user's position.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    currentCursorPosition = width.toFloat()
                    notifyPositionChanged()
                }
            })
        } else {
            // The view is already laid out here, so width is valid. onActionCallback is declared
            // earlier with null, so at construction time this notify has no receiver.
            currentCursorPosition = width.toFloat()
            notifyPositionChanged()
        }

        // Every attribute falls back to a resource or constant default. recycle() at the end
        // releases the TypedArray, so no reads may follow it.
        context.obtainStyledAttributes(attr, R.styleable.VideoDurationTimeline).apply {

            defaultBackgroundPaint.apply {
                color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_default_background_color,
                    ContextCompat.getColor(context, R.color.black50)
                )
            }

            recordedBackgroundPaint.apply {
                color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_background_color,
                    ContextCompat.getColor(context, R.color.white90)
                )
            }

            lineWidth = getDimension(
                R.styleable.VideoDurationTimeline_video_duration_timeline_lines_width,
                context.resources.getDimension(R.dimen.video_duration_timeline_line_width)
            )

            linesHeightPercent = getFloat(
                R.styleable.VideoDurationTimeline_video_duration_timeline_lines_height_percent,
                DEFAULT_LINES_HEIGHT_PERCENT
            )

            // Spacing of the interval marks in milliseconds, 1000 unless set. drawLines divides
            // the duration range by it.
            linesIntervalMs = getInt(
                R.styleable.VideoDurationTimeline_video_duration_timeline_lines_interval_ms,
                1000
            ).toLong()

            defaultLinesPaint.apply {
                color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_default_lines_color,
                    ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.neutralLight)
                )
            }

            recordedLinesPaint.apply {
                color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_lines_color,
                    ContextCompat.getColor(context, R.color.white50)
                )
            }

            val cursorPaintWidth = getDimension(
                R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_width,
                context.resources.getDimension(R.dimen.video_duration_timeline_pointer_width)
            )

            val cursorPaintColor = getColor(
                R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_color,
                ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.white)
            )

            cursorPaint.apply {
                strokeWidth = cursorPaintWidth
                color = cursorPaintColor
            }

            cornerRadius = getDimension(
                R.styleable.VideoDurationTimeline_video_duration_timeline_corner_radius,
                context.resources.getDimension(R.dimen.video_duration_timeline_corner_radius)
            )

            disabledAlpha = getFloat(
                R.styleable.VideoDurationTimeline_video_duration_timeline_disabled_alpha,
                DEFAULT_DISABLED_ALPHA_VALUE
            )
            recycle()
        }
    }

    /**
     * Not stored: it follows later changes to width, minDurationMs and maxDurationMs.
     */
    val requestedDurationMs: Long
        get() = positionToDurationMs(currentCursorPosition)

    private fun notifyPositionChanged() {
        onActionCallback?.onRequestedDurationChanged(requestedDurationMs)
    }

    // Maps a cursor position to a duration rounded down to a multiple of ROUND_FPS ms
    private fun positionToDurationMs(position: Float): Long {
        return (position * (maxDurationMs - minDurationMs) / width).toLong().plus(minDurationMs).let {
            it / ROUND_FPS * ROUND_FPS
        }
    }

    /**
     * Expects a duration already measured from minDurationMs, because callers subtract it first.
     * Example: width 1000, min 3000, max 15000, durationMs 6000 gives 6000 × 1000 / 12000 = 500
     * px. Returns 0 while maxDurationMs is 0.
     */
    fun durationToPosition(durationMs: Long): Float {
        return if (maxDurationMs == 0L) {
            0F
        } else {
            durationMs * (width.toFloat() / (maxDurationMs - minDurationMs))
        }
    }

    /**
     * Shifts the line by half the stroke so the round caps stay inside the view. It also clamps x
     * so the stroke never passes the right edge. Example: stroke 4, canvas width 1000, position
     * 1000 gives min(1002, 996) = 996.
     */
    private fun drawCursor(canvas: Canvas, position: Float) {
        val cursorPointWidth = cursorPaint.strokeWidth
        val offset = cursorPointWidth / 2
        val pos = min(position + offset, canvas.width - cursorPointWidth)
        canvas.drawLine(pos, offset, pos, canvas.height - offset, cursorPaint)
    }

    private fun drawDefaultBackground(canvas: Canvas) {
        canvas.drawPath(cornersPath, defaultBackgroundPaint)
    }

    // Draws the interval marks, skipping the first and the last one
    private fun drawLines(canvas: Canvas, recordedPartWidth: Float) {
        val cursorPointOffset = cursorPaint.strokeWidth
        val linesAmount = ((maxDurationMs - minDurationMs) / linesIntervalMs).toInt() + 1
        val linesVerticalOffset = (canvas.height - canvas.height * linesHeightPercent) / 2
        val linesHeight = linesVerticalOffset + canvas.height * linesHeightPercent
        val spaceWidth = (canvas.width - lineWidth * linesAmount) / (linesAmount - 1)

        for (index in 1..linesAmount - 2) {
            val lineLeftX = spaceWidth * index + lineWidth * index + cursorPointOffset
            val lineRightX = lineLeftX + lineWidth

            // A mark takes the recorded colour only when its whole width lies inside the recorded
            // part.
            val paint = if (lineRightX <= recordedPartWidth) recordedLinesPaint else defaultLinesPaint
            canvas.drawRect(lineLeftX, linesVerticalOffset, lineRightX, linesHeight, paint)
        }
    }

    /**
     * Intersects a left-aligned rectangle of the recorded width with the rounded outline, so the
     * recorded part keeps the bar's rounded corners. Path.op stores the result in resultPath.
     */
    private fun drawRecordedBackground(canvas: Canvas, recordedWidth: Float) {
        val firstPath = Path().apply {
            val left = 0f
            val right = recordedWidth
            val top = 0f
            val bottom = canvas.height.toFloat()
            addRect(left, top, right, bottom, Path.Direction.CW)
        }

        val resultPath = Path()
        resultPath.addPath(cornersPath)
        resultPath.op(firstPath, cornersPath, Path.Op.INTERSECT)

        canvas.drawPath(resultPath, recordedBackgroundPaint)
    }

    override fun onDraw(canvas: Canvas) {
        // Recorded time below minDurationMs is not drawn. max keeps the width from going negative.
        val recordedDurationMs = max(this.recordedDurationMs - minDurationMs, 0L)
        val recordedWidth = durationToPosition(recordedDurationMs)

        // Order matters: the recorded background is drawn over the default one, then the marks,
        // then the cursor on top.
        drawDefaultBackground(canvas)
        drawRecordedBackground(canvas, recordedWidth)
        drawLines(canvas, recordedWidth)
        drawCursor(canvas, currentCursorPosition)
    }

    /**
     * Rebuilds the rounded outline for the new size. Both background draws clip to it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return true
        }

        // Stops scrolling parents from intercepting the drag after it starts.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                currentCursorPosition = event.x
                // The cursor cannot go left of the recorded part or past the width. Example:
                // recorded 9000, min 3000, width 1000 and max 15000 give a floor of 500. A touch
                // at 200 becomes 500, and a touch at 1200 becomes 1000. With nothing recorded, the
                // floor is 0.
                val disallowDurationPosition =
                    if (recordedDurationMs == 0L) 0F else durationToPosition(max(recordedDurationMs - minDurationMs, 0L))
                currentCursorPosition =
                    min(max(currentCursorPosition, disallowDurationPosition), width.toFloat())

                notifyPositionChanged()
                invalidate()
            }
            // Reports the final value once more without moving the cursor.
            MotionEvent.ACTION_UP -> {
                notifyPositionChanged()
                invalidate()
            }
            else -> {
                // Other actions, such as cancel, only redraw.
                invalidate()
            }
        }
        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // When disabled, the view is faded to disabledAlpha (0.5 by default); when enabled, full
        // opacity is restored.
        alpha = if (enabled) DISABLED_ALPHA_VALUE_FULL else disabledAlpha
    }

    internal interface ActionCallback {
        fun onRequestedDurationChanged(requestedDurationMs: Long)
    }

    companion object {
        private const val DISABLED_ALPHA_VALUE_FULL = 1F
        private const val DEFAULT_LINES_HEIGHT_PERCENT = 0.2F
        private const val DEFAULT_DISABLED_ALPHA_VALUE = .5F
        /**
         * Step in milliseconds that requested durations are rounded down to.
         */
        private const val ROUND_FPS = 100
    }
}

/**
 * Function-form assignments. The property setters still run, so each call also invalidates.
 */
internal fun VideoDurationTimeline.setOnActionCallback(callback: VideoDurationTimeline.ActionCallback?) { onActionCallback = callback }

internal fun VideoDurationTimeline.setRecordedDurationMs(recordedDurationMs: Long) { this.recordedDurationMs = recordedDurationMs }
