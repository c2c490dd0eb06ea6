/*
 * Draws and drives a horizontal trimmer for an audio clip. Two draggable handles mark the kept
 * range, shading covers the cut-off parts, a filled trapezoid shows the volume with its fade in
 * and fade out, and a vertical line marks the playback cursor. onSizeChanged sets up the content
 * area and resets the handles and the cursor, and setters that depend on its width wait for layout
 * before applying. onTouchEvent picks a drag mode on down, moves a handle or the cursor on move,
 * and reports the final state on up or cancel. Positions are kept as pixel offsets from
 * contentAreaStart and reported to the two listener interfaces as percentages of contentAreaWidth.
 */
package com.fenriro.sdk.veui.ui.widget.music

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.music.MusicTrimmerData
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

class MediaTrimmerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Left x of the area the handles move in, in view pixels. It is the start padding plus one
     * handle width, so the left handle, which is drawn to the left of its position, still fits
     * inside the view.
     */
    var contentAreaStart: Float = 0f
        private set

    /**
     * Right, top and bottom edges of the content area; they are set only in onSizeChanged.
     */
    private var contentAreaEnd = 0f
    private var contentAreaTop = 0f
    private var contentAreaBottom = 0f
    private var lineRect: RectF? = null
    /**
     * Handle rectangles in coordinates relative to each handle's position. The left one spans
     * minus pointerWidth to 0 and the right one spans 0 to pointerWidth, so each handle sits
     * outside the kept range.
     */
    private val leftPointerRect = RectF()
    private val rightPointerRect = RectF()
    private val paintShadow = Paint()
    private val paintPlayerPointer = Paint()
    private val paintVolumeBackground = Paint()
    /**
     * The x of the previous touch event, stored at the end of every onTouchEvent, so a move is
     * applied as the difference from it.
     */
    private var prevPosX = 0f
    /**
     * Handle offsets from contentAreaStart in pixels; while dragging, restrictLeft and
     * restrictRight keep them between 0 and contentAreaWidth.
     */
    private var leftPointerPosition = 0f
    private var rightPointerPosition = 0f
    /**
     * Smallest and largest allowed gap between the handles in pixels; onSizeChanged resets them to
     * 0 and to the full width.
     */
    private var minPosDelta = 0f
    private var maxPosDelta = 0f

    /**
     * Cursor offset from contentAreaStart in pixels; during a handle drag it is pushed so it stays
     * between the handles.
     */
    private var playerScreenCurrent = 0f
    /**
     * Screen x of cursor offset 0; it equals contentAreaStart after sizing.
     */
    private var playerAreaMin = 0f
    private var playerAreaMax = 0f
    var contentAreaWidth: Float = 0f
        private set

    /**
     * Pixel length that the ratios given to setPlayerPosition and setTrimPositionsRatio are
     * multiplied by; it equals contentAreaWidth.
     */
    private var playerRange = 0f
    private var playerPointerWidth = 0f
    private val pointerWidth: Float
    /**
     * Current drag target, one of the MODE constants. Any value other than MODE_IDLE blocks new
     * downs and cursor updates from outside.
     */
    var mode: Int = MODE_IDLE
        private set
    private val shadowColor: Int
    private val borderLine: Drawable
    private val borderlineWidth: Int
    private val volumeColor: Int
    /**
     * Hiding the handles also stops them from being grabbed, because handleActionDown checks this
     * flag, and onDraw then shades the whole area.
     */
    var trimPointersVisible: Boolean = true
        set(value) {
            field = value
            invalidate()
        }
    private val leftPointer: Drawable
    private val rightPointer: Drawable
    /**
     * Fade lengths as fractions of the playback duration, set by handleTrimmerData.
     */
    private var fadeInRatio = 0f
    private var fadeOutRatio = 0f
    /**
     * Twice the vertical padding dimension; it is subtracted from the view height to get the
     * handle height.
     */
    private val verticalPadding: Int

    var onTrimmerChangeListener: OnTrimmerChangeListener? = null
    var onTrimmerCursorChangeListener: OnTrimmerCursorChangeListener? = null

    private var playerPointerColor = android.graphics.Color.WHITE

    /**
     * True when x lies in rect after the rect is shifted right by offset, edges included; this
     * hit-tests handles whose rects are stored relative to their positions.
     */
    private fun containsWithOffset(rect: RectF, x: Float, offset: Float): Boolean {
        return x >= rect.left + offset && x <= rect.right + offset
    }

    /**
     * Stretches the border drawable over the kept range, from the left handle position to the
     * right one.
     */
    private fun drawBorders(canvas: Canvas) {
        borderLine.setBounds(
            (contentAreaStart + leftPointerPosition).toInt(),
            contentAreaTop.toInt(),
            (contentAreaStart + rightPointerPosition).toInt(),
            contentAreaBottom.toInt()
        )
        borderLine.draw(canvas)
    }

    private fun drawFullWidthShadow(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart,
            contentAreaTop,
            contentAreaEnd,
            contentAreaBottom,
            paintShadow
        )
    }

    /**
     * Draws the cursor over the full view height and reports its percentage on every redraw. Until
     * the view is sized, contentAreaWidth is 0, so the reported value is NaN.
     */
    private fun drawPlayerPosition(canvas: Canvas) {
        val playerPosition = playerAreaMin + playerScreenCurrent
        canvas.drawLine(
            playerPosition, 0f, playerPosition, canvas.getHeight()
                .toFloat(), paintPlayerPointer
        )
        onTrimmerCursorChangeListener?.onGetCurrentPosition(
            (playerScreenCurrent / contentAreaWidth) * 100f
        )
    }

    /**
     * Each handle is drawn after the canvas is moved to its position, so its relative rect serves
     * as its bounds. The finally block restores the canvas even if drawing throws, so later
     * drawing is not shifted.
     */
    private fun drawPointers(canvas: Canvas) {
        val leftSaveCount = canvas.save()
        canvas.translate(contentAreaStart + leftPointerPosition, contentAreaTop)
        try {
            leftPointer.setBounds(
                leftPointerRect.left.roundToInt(),
                leftPointerRect.top.roundToInt(),
                leftPointerRect.right.roundToInt(),
                leftPointerRect.bottom.roundToInt()
            )
            leftPointer.draw(canvas)
        } finally {
            canvas.restoreToCount(leftSaveCount)
        }

        val rightSaveCount = canvas.save()
        // The right offset is truncated to whole pixels before the canvas is moved.
        canvas.translate((contentAreaStart + rightPointerPosition).toInt().toFloat(), contentAreaTop)
        try {
            rightPointer.setBounds(
                rightPointerRect.left.roundToInt(),
                rightPointerRect.top.roundToInt(),
                rightPointerRect.right.roundToInt(),
                rightPointerRect.bottom.roundToInt()
            )
            rightPointer.draw(canvas)
        } finally {
            canvas.restoreToCount(rightSaveCount)
        }
    }

    /**
     * Shades the cut-off parts: from the area start to the left handle, and from the right handle
     * to the area end.
     */
    private fun drawShadows(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart,
            contentAreaTop,
            contentAreaStart + leftPointerPosition,
            contentAreaBottom,
            paintShadow
        )
        canvas.drawRect(
            contentAreaStart + rightPointerPosition,
            contentAreaTop,
            contentAreaEnd,
            contentAreaBottom,
            paintShadow
        )
    }

    private fun drawVolumeBackground(canvas: Canvas) {
        // The two pointerWidth terms cancel, so this is the gap between the handles. For example,
        // handles at 0 and 300 with fadeInRatio 0.1 give a 30 pixel fade in slope.
        val playerDuration = (rightPointerPosition + pointerWidth) -
                (leftPointerPosition + pointerWidth)
        val fadeInWidth = playerDuration * fadeInRatio
        val fadeOutWidth = playerDuration * fadeOutRatio

        // Trapezoid whose slopes show the fade in and fade out parts
        val volumeRegion = Path().apply {
            // The path rises over the fade in width, runs flat along the top and falls over the
            // fade out width, with top and bottom inset by the border width. Filling it closes the
            // shape back along the bottom edge.
            moveTo(leftPointerPosition + pointerWidth, contentAreaBottom - borderlineWidth)
            lineTo(leftPointerPosition + pointerWidth + fadeInWidth, contentAreaTop + borderlineWidth)
            lineTo(rightPointerPosition + pointerWidth - fadeOutWidth, contentAreaTop + borderlineWidth)
            lineTo(rightPointerPosition + pointerWidth, contentAreaBottom - borderlineWidth)
        }

        canvas.drawPath(volumeRegion, paintVolumeBackground)
    }

    private fun handleActionDown(event: MotionEvent) {
        // Stops a scrolling parent from taking over the gesture, so the drag keeps receiving
        // moves.
        parent?.requestDisallowInterceptTouchEvent(true)
        // A second down while a drag is active is ignored.
        if (mode == MODE_IDLE) {
            // The left handle is tested first, so where both hit areas overlap the left one wins;
            // a touch anywhere else grabs the cursor.
            mode = if (trimPointersVisible &&
                containsWithOffset(
                    leftPointerRect,
                    event.x,
                    contentAreaStart + leftPointerPosition
                )
            ) {
                MODE_LEFT_POINTER
            } else if (trimPointersVisible &&
                containsWithOffset(
                    rightPointerRect,
                    event.x,
                    contentAreaStart + rightPointerPosition
                )
            ) {
                MODE_RIGHT_POINTER
            } else {
                MODE_CURRENT_POSITION
            }
            when (mode) {
                MODE_LEFT_POINTER -> onTrimmerChangeListener?.onStartTrackingLeftPointer()
                MODE_RIGHT_POINTER -> onTrimmerChangeListener?.onStartTrackingRightPointer()
                MODE_CURRENT_POSITION -> onTrimmerCursorChangeListener?.onStartTrackingCursor()
            }
            invalidate()
        }
    }

    private fun handleActionMove(event: MotionEvent) {
        when (mode) {
            MODE_LEFT_POINTER -> {
                // Adds the finger movement since the last event and then clamps it. If the handle
                // passes the cursor, the cursor is pushed along so it stays inside the range.
                leftPointerPosition += event.x - prevPosX
                leftPointerPosition = restrictLeft(
                    leftPointerPosition,
                    rightPointerPosition,
                    minPosDelta,
                    maxPosDelta
                )
                if (leftPointerPosition >= playerScreenCurrent) {
                    playerScreenCurrent = leftPointerPosition
                }
                notifyRangeChanged(true)
            }

            MODE_RIGHT_POINTER -> {
                rightPointerPosition += event.x - prevPosX
                rightPointerPosition = restrictRight(
                    leftPointerPosition,
                    rightPointerPosition,
                    minPosDelta,
                    maxPosDelta
                )
                if (rightPointerPosition <= playerScreenCurrent) {
                    playerScreenCurrent = rightPointerPosition
                }
                notifyRangeChanged(true)
            }

            MODE_CURRENT_POSITION -> {
                // Turns screen x into an offset and clamps it between the handles. For example,
                // with playerAreaMin 40, handles at 100 and 200 and a touch at x 20, the cursor
                // goes to 100.
                playerScreenCurrent =
                    min(max(event.x - playerAreaMin, leftPointerPosition), rightPointerPosition)
            }
        }
        invalidate()
    }

    /**
     * Runs for both up and cancel. A handle drag reports the cursor, which may have been pushed,
     * and the final range before its stop callback, and every case ends in idle mode.
     */
    private fun handleActionUp() {
        when (mode) {
            MODE_LEFT_POINTER -> {
                notifyPositionChanged()
                notifyRangeChanged(true)
                onTrimmerChangeListener?.onStopTrackingLeftPointer()
            }

            MODE_RIGHT_POINTER -> {
                notifyPositionChanged()
                notifyRangeChanged(true)
                onTrimmerChangeListener?.onStopTrackingRightPointer()
            }

            MODE_CURRENT_POSITION -> {
                notifyPositionChanged()
                onTrimmerCursorChangeListener?.onStopTrackingCursor()
            }
        }
        mode = MODE_IDLE
        invalidate()
    }

    private fun notifyPositionChanged() {
        onTrimmerCursorChangeListener?.onPositionChanged(
            (playerScreenCurrent / contentAreaWidth) * 100f
        )
    }

    /**
     * Reports both handles as percentages of the width; for example, 75 and 225 pixels of a 300
     * pixel width give the range 25 to 75.
     */
    private fun notifyRangeChanged(fromUser: Boolean) {
        onTrimmerChangeListener?.onRangeChanged(
            Range(
                (leftPointerPosition / contentAreaWidth) * 100f,
                (rightPointerPosition / contentAreaWidth) * 100f
            ), fromUser
        )
    }

    /**
     * Checks run in order and the first match wins: a value below 0 becomes 0, then the handle is
     * kept at most maxPosDelta and at least minPosDelta left of the right handle. For example,
     * with the right handle at 200 and minPosDelta 50, a left value of 180 becomes 150.
     */
    private fun restrictLeft(
        positionLeft: Float,
        positionRight: Float,
        minPosDelta: Float,
        maxPosDelta: Float
    ): Float {
        return when {
            positionLeft < 0 -> 0f
            positionLeft < positionRight - maxPosDelta -> positionRight - maxPosDelta
            positionLeft > positionRight - minPosDelta -> positionRight - minPosDelta
            else -> positionLeft
        }
    }

    /**
     * Keeps the handle at least minPosDelta past the left handle, then at most maxPosDelta past it
     * and never beyond the width. With width 300, left 100 and minPosDelta 50, a value of 120
     * becomes 150 and 320 becomes 300.
     */
    private fun restrictRight(
        positionLeft: Float,
        positionRight: Float,
        minPosDelta: Float,
        maxPosDelta: Float
    ): Float {
        val rightLimit = min(positionLeft + maxPosDelta, contentAreaWidth)
        return when {
            positionRight < positionLeft + minPosDelta -> positionLeft + minPosDelta
            positionRight > rightLimit -> rightLimit
            positionRight > contentAreaWidth -> contentAreaWidth
            else -> positionRight
        }
    }

    /**
     * The current range as percentages of the width, the same values that onRangeChanged delivers.
     */
    fun getRangePositionsProgress(): Range<Float> = Range(
        (leftPointerPosition / contentAreaWidth) * 100f,
        (rightPointerPosition / contentAreaWidth) * 100f
    )

    val playerPositionProgress: Float
        get() = ((playerScreenCurrent / contentAreaWidth) * 100f)

    /**
     * Sets the smallest gap as a fraction of the width. Before layout, a one-shot layout listener
     * applies it; it runs after that pass's onSizeChanged, so that reset does not overwrite it.
     * Any later size change resets it to 0.
     */
    fun setMinRangeRatio(minRangeRatio: Float) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            minPosDelta = contentAreaWidth * minRangeRatio

        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    minPosDelta = contentAreaWidth * minRangeRatio
                }
            })
        }
    }

    fun setPlayerPointerColor(colorRes: Int) {
        playerPointerColor = ContextCompat.getColor(context, colorRes)
        paintPlayerPointer.color = playerPointerColor
    }

    fun setPlayerPointerWidth(widthRes: Int) {
        playerPointerWidth = context.resources.getDimensionPixelSize(widthRes).toFloat()
        paintPlayerPointer.strokeWidth = playerPointerWidth
    }

    /**
     * Takes a ratio from 0 to 1, not a percentage, and does not clamp it to the handles. It is
     * ignored during a drag, so playback updates don't move the cursor under the finger.
     */
    fun setPlayerPosition(playerPositionRatio: Float) {
        if (mode == MODE_IDLE) {
            playerScreenCurrent = playerPositionRatio * playerRange
            invalidate()
        }
    }

    /**
     * Takes ratios from 0 to 1 and scales them by the width, while the listener receives
     * percentages with fromUser false. The values are not clamped.
     */
    fun setTrimPositionsRatio(progressRange: Range<Float>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            leftPointerPosition = progressRange.lower * playerRange
            rightPointerPosition = progressRange.upper * playerRange
            notifyRangeChanged(false)
            invalidate()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    leftPointerPosition = progressRange.lower * playerRange
                    rightPointerPosition = progressRange.upper * playerRange
                    notifyRangeChanged(false)
                    invalidate()
                }
            })
        }
    }

    /**
     * Handles MusicTrimmerData and updates corresponding view's properties
     * to show fade in/out.
     *
     * @param trimmerData The data to be handled by the view
     */
    fun handleTrimmerData(trimmerData: MusicTrimmerData) {
        // For example, a 2000 ms fade in over 10000 ms of playback gives 0.2.
        fadeInRatio = trimmerData.fadeEffect.fadeInDurationMs.toFloat() / trimmerData.playbackDuration
        fadeOutRatio = trimmerData.fadeEffect.fadeOutDurationMs.toFloat() / trimmerData.playbackDuration
        invalidate()
    }

    /**
     * Drawn in layers: the volume shape first, then shading, border and handles over it, and the
     * cursor last so it stays on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawVolumeBackground(canvas)
        if (trimPointersVisible) {
            drawShadows(canvas)
            drawBorders(canvas)
            drawPointers(canvas)
        } else {
            drawFullWidthShadow(canvas)
        }
        drawPlayerPosition(canvas)
    }

    /**
     * Recomputes the content area and resets the handles, gap limits and cursor, so earlier
     * positions are lost on every size change. For example, a 400 pixel width with no padding and
     * 20 pixel handles gives an area from 20 to 380, 360 wide.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        contentAreaStart = paddingStart.toFloat() + pointerWidth
        contentAreaEnd = w.toFloat() - paddingEnd - pointerWidth
        contentAreaTop = paddingTop.toFloat()
        contentAreaBottom = h.toFloat() - paddingBottom
        contentAreaWidth = contentAreaEnd - contentAreaStart

        // Indexed assignment calls RectF.set(left, top, right, bottom); each handle is the view
        // height minus verticalPadding tall.
        leftPointerRect[-pointerWidth, 0f, 0f] = (h - verticalPadding).toFloat()
        rightPointerRect[0f, 0f, pointerWidth] = (h - verticalPadding).toFloat()
        lineRect = RectF(-pointerWidth / 2f, 0f, pointerWidth / 2f, h.toFloat())

        leftPointerPosition = 0f
        rightPointerPosition = contentAreaWidth
        minPosDelta = 0f
        maxPosDelta = contentAreaWidth

        playerScreenCurrent = 0f
        playerAreaMin = contentAreaStart
        playerAreaMax = contentAreaEnd
        playerRange = contentAreaWidth
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> handleActionDown(event)
            MotionEvent.ACTION_MOVE -> handleActionMove(event)
            MotionEvent.ACTION_UP -> handleActionUp()
            MotionEvent.ACTION_CANCEL -> handleActionUp()
        }
        prevPosX = event.x
        return true
    }

    /**
     * Receives handle events. Ranges are percentages of the width, and fromUser is true for drags
     * and false for setTrimPositionsRatio.
     */
    interface OnTrimmerChangeListener {
        fun onRangeChanged(contentRange: Range<Float>, fromUser: Boolean)
        fun onStartTrackingLeftPointer()
        fun onStartTrackingRightPointer()
        fun onStopTrackingLeftPointer()
        fun onStopTrackingRightPointer()
    }

    /**
     * Receives cursor events as percentages; onGetCurrentPosition fires on every redraw, and
     * onPositionChanged fires only when a drag ends.
     */
    interface OnTrimmerCursorChangeListener {
        fun onGetCurrentPosition(cursorProgress: Float)
        fun onPositionChanged(cursorProgress: Float)
        fun onStartTrackingCursor()
        fun onStopTrackingCursor()
    }

    companion object {
        private const val MODE_IDLE = 0
        internal const val MODE_LEFT_POINTER = 1
        internal const val MODE_RIGHT_POINTER = 2
        private const val MODE_CURRENT_POSITION = 3
    }

    init {

        // Reads style attributes with resource defaults, and recycles the typed array once every
        // value is read, before the paints are set up.
        val array = context.obtainStyledAttributes(attrs, R.styleable.MediaTrimmerView)
        playerPointerWidth = array.getDimensionPixelSize(
            R.styleable.MediaTrimmerView_trimmer_player_pointer_width,
            context.resources.getDimensionPixelSize(R.dimen.media_trimmer_player_pointer_width)
        ).toFloat()
        playerPointerColor =
            array.getColor(R.styleable.MediaTrimmerView_trimmer_player_pointer_color, Color.WHITE)
        pointerWidth = array.getDimensionPixelSize(
            R.styleable.MediaTrimmerView_trimmer_pointer_width,
            context.resources.getDimensionPixelSize(R.dimen.media_trimmer_pointer_width)
        ).toFloat()
        shadowColor = array.getColor(
            R.styleable.MediaTrimmerView_trimmer_shadow_color,
            ContextCompat.getColor(context, R.color.black_a50)
        )
        rightPointer =
            array.getDrawable(R.styleable.MediaTrimmerView_music_trimmer_right_pointer)
                ?: array.resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)
        leftPointer =
            array.getDrawable(R.styleable.MediaTrimmerView_music_trimmer_left_pointer)
                ?: array.resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)
        borderLine =
            array.getDrawable(R.styleable.MediaTrimmerView_music_trimmer_border_line)
                ?: ColorDrawable(Color.WHITE)
        borderlineWidth = context.resources.getDimensionPixelSize(R.dimen.timeline_music_trimmer_rect_width)
        volumeColor = array.getColor(
            R.styleable.MediaTrimmerView_music_trimmer_volume_color,
            ContextCompat.getColor(context, R.color.black_a50)
        )
        verticalPadding = context.resources.getDimensionPixelSize(R.dimen.media_trimmer_vertical_padding) * 2
        array.recycle()

        paintShadow.style = Paint.Style.FILL
        paintShadow.color = shadowColor

        paintPlayerPointer.strokeWidth = playerPointerWidth
        paintPlayerPointer.color = playerPointerColor
        paintPlayerPointer.setStyle(Paint.Style.STROKE)
        // Round caps extend each end of the cursor line by half the stroke width.
        paintPlayerPointer.strokeCap = Paint.Cap.ROUND

        paintVolumeBackground.color = volumeColor
        paintVolumeBackground.style = Paint.Style.FILL
    }
}
