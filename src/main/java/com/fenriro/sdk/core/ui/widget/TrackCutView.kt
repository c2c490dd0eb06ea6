/*
 * Draws an audio waveform as a row of rounded bars under a fixed selection window, and lets the
 * user drag or fling it sideways to choose where a video-length slice of longer audio starts.
 * setDurations stores the two lengths. onLayout turns them and the view width into a bar count and
 * a pixel scroll range. onDraw paints the selection, the visible bars and a playback tint over
 * them. Scroll positions map linearly to start offsets, which drags, flings and wave updates
 * report through OnTimeChangeListener. setPlaybackPosition measures progress from the last
 * reported offset.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import com.fenriro.sdk.core.ui.R
import androidx.core.content.ContextCompat
import kotlin.math.ceil
import kotlin.math.roundToInt

class TrackCutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Receives the bar count computed in each onLayout pass. drawWave draws one bar per sound-wave
     * sample, so a list of that size fills the scroll range.
     */
    interface OnLayoutListener {
        fun onViewCalculated(blocksNumber: Int)
    }

    /**
     * onTimelineScrolled fires on every drag step and fling frame with the provisional start
     * offset. onTimeSelected fires once a position settles, with the start offset and the
     * selection length.
     */
    interface OnTimeChangeListener {
        fun onTimelineScrolled(timeMs: Long)
        fun onTimeSelected(timeMs: Long, rangeMs: Long)
    }

    private val scroller = OverScroller(context)
    private val selectionMargin = resources.getDimension(R.dimen.track_cut_playback_margin)
    /**
     * Total horizontal inset, because the selection window is inset by selectionMargin on both the
     * left and the right.
     */
    private val sideMargins = 2 * selectionMargin
    private val selectionRounding = resources.getDimension(R.dimen.track_cut_playback_rounding)
    private val waveRounding = resources.getDimension(R.dimen.track_cut_wave_rounding)
    private val waveWidth = resources.getDimension(R.dimen.track_cut_wave_width)
    private val waveSpacing = resources.getDimension(R.dimen.track_cut_wave_spacing)
    private val waveVerticalMargin = resources.getDimension(R.dimen.track_cut_wave_vertical_margin)
    private val waveMaxHeight = resources.getDimension(R.dimen.track_cut_wave_max_height)
    private val waveMinHeight = resources.getDimension(R.dimen.track_cut_wave_min_height)
    /**
     * Holds eight radii, an x and a y for each of the four corners, as addRoundRect expects; every
     * corner gets the same rounding.
     */
    private val waveCorners = FloatArray(8).apply {
        repeat(size) { i ->
            this[i] = waveRounding
        }
    }
    private val selectionCorners = FloatArray(8).apply {
        repeat(size) { i ->
            this[i] = selectionRounding
        }
    }

    private var audioDurationMs = 0L
    private var videoDurationMs = 0L
    /**
     * Set in onLayout to the shorter of the two durations, which is the length of the selection
     * window.
     */
    private var selectionDurationMs = 0L
    /**
     * Set in onLayout to the longer duration; longest minus selection is the time span the full
     * scroll range covers.
     */
    private var longestDurationMs = 0L
    private var resampleData = listOf<Float>()
    /**
     * True while a drag has moved the wave and its end hasn't yet been reported as a selection.
     */
    private var hasScroll = false
    /**
     * Start of the selection in the longer track, as last reported by notifyTimeSelected;
     * setPlaybackPosition measures from it.
     */
    private var startOffsetMs = 0L
    /**
     * Maximum scrollX in pixels; 0 means the wave fits the window and touches don't scroll.
     */
    private var widthScrollable = 0
    private var waveBlocksNumber = 0
    /**
     * Fraction of the selection already played, scaled to the window's inner width when the
     * playback tint is drawn.
     */
    private var playbackPosition = 0f
    private var timeChangeListener: OnTimeChangeListener? = null
    private var layoutListener: OnLayoutListener? = null
    private val selectionColor: Int
    private val selectionFrameColor: Int
    private var playbackColor: Int
    private var waveColor: Int
    private val wavePaint: Paint
    private val selectionPaint: Paint
    private val selectionFramePaint: Paint
    private val playbackPaint: Paint
    private val clearPaint: Paint
    private val gestureDetector: GestureDetector

    init {
        // Colors come from the TrackCutView attributes with fallbacks; the wave color has no
        // attribute.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrackCutView)
        selectionColor = typedArray.getColor(
            R.styleable.TrackCutView_backgroundSelectorColor,
            ContextCompat.getColor(context, R.color.trackCutSelectionGray)
        )
        selectionFrameColor = typedArray.getColor(
            R.styleable.TrackCutView_backgroundSelectorFrameColor,
            ContextCompat.getColor(context, R.color.transparent)
        )
        playbackColor = typedArray.getColor(
            R.styleable.TrackCutView_playbackSelectorColor,
            ContextCompat.getColor(context, R.color.black)
        )
        typedArray.recycle()
        waveColor = ContextCompat.getColor(context, R.color.trackCutWaveGray)

        wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = waveColor
            style = Paint.Style.FILL
        }
        selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = selectionColor
            style = Paint.Style.FILL
        }
        selectionFramePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = selectionFrameColor
            style = Paint.Style.STROKE
            strokeWidth = resources.getDimension(R.dimen.track_cut_selection_frame_width)
        }
        playbackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = playbackColor
            style = Paint.Style.FILL
        }
        // Erases whatever it draws over, and is used only inside the layer that
        // drawPlaybackOverlay opens.
        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        val listener = MyGestureListener()
        gestureDetector = GestureDetector(context, listener)
    }

    /**
     * Does the inverse of calculateScrolledTime: with 40000 ms to scroll over and widthScrollable
     * 1916, a start of 20000 ms gives scrollX 958. The zero check covers equal durations, where
     * nothing scrolls, and the result isn't clamped to the scroll range.
     */
    private fun calculateScrollFromTime(time: Long): Int {
        val scrolledTimeRange = longestDurationMs - selectionDurationMs
        return if (scrolledTimeRange == 0L) {
            0
        } else {
            (time.toFloat() * widthScrollable / scrolledTimeRange).toInt()
        }
    }

    /**
     * Maps scrollX linearly onto 0..(longest - selection): scrollX 958 of 1916 with 60000 and
     * 20000 ms durations gives 20000 ms. With widthScrollable 0 the float division yields NaN,
     * which toLong turns into 0.
     */
    private fun calculateScrolledTime(scrollX: Int): Long {
        val scrolledFactor = scrollX.toFloat() / widthScrollable
        return (scrolledFactor * (longestDurationMs - selectionDurationMs)).toLong()
    }

    /**
     * Returns the inset trimmed from both the top and the bottom of a bar, so bar height runs from
     * waveMinHeight at 0 to waveMaxHeight at 1. With max 40 and min 4, a sample at half the peak
     * gives (36 - 18) / 2 = 9, leaving a bar 22 high.
     */
    private fun calculateWaveHeight(percents: Float): Float {
        val maxMinDif = waveMaxHeight - waveMinHeight
        return (maxMinDif - maxMinDif * percents) / 2
    }

    /**
     * Tints the bars between the window's left edge and the playback point. It redraws the wave
     * path in the playback color inside an offscreen layer, then clears the left margin and
     * everything right of the progress. Drawing straight to the canvas would let the clear paint
     * erase the grey wave and the selection beneath as well.
     */
    private fun drawPlaybackOverlay(path: Path, canvas: Canvas) {
        canvas.saveLayer(
            RectF(
                scrollX.toFloat(),
                0f,
                scrollX.toFloat() + canvas.width,
                canvas.height.toFloat()
            ),
            playbackPaint
        )
        canvas.drawPath(path, playbackPaint)
        canvas.drawRect(
            scrollX.toFloat(),
            0f,
            scrollX + selectionMargin,
            canvas.height.toFloat(),
            clearPaint
        )
        // Scales progress over the window's inner width: at 0.25 in a 1000 px view with 40 px of
        // margins, the tint ends 240 px past the left margin.
        val playbackProgress = playbackPosition * (canvas.width - sideMargins)
        canvas.drawRect(
            scrollX + selectionMargin + playbackProgress,
            0f,
            scrollX + selectionMargin + canvas.width,
            canvas.height.toFloat(),
            clearPaint
        )
        // Restoring composites the tinted layer onto the canvas.
        canvas.restore()
    }

    /**
     * Adding scrollX to the coordinates keeps the window fixed on screen while the content scrolls
     * under it.
     */
    private fun drawSelectionOverlay(canvas: Canvas) {
        val path = Path()
        path.addRoundRect(
            scrollX.toFloat() + selectionMargin,
            0f,
            scrollX + canvas.width - selectionMargin,
            canvas.height.toFloat(),
            selectionCorners,
            Path.Direction.CW
        )
        canvas.drawPath(path, selectionPaint)
        canvas.drawPath(path, selectionFramePaint)
    }

    private fun drawWave(canvas: Canvas) {
        val path = Path()
        var left = selectionMargin
        var right = left + waveWidth
        val top = waveVerticalMargin
        val bottom = top + waveMaxHeight
        val waveSection = waveSpacing + waveWidth
        // Counts the bars that fit in the width plus margins, rounded up so a partly visible bar
        // at the right is still drawn.
        val waveToRender = ceil((canvas.width + sideMargins) / waveSection)
        // Finds the index of the bar at the left screen edge, since bars are laid out from
        // selectionMargin in content coordinates.
        var waveStartNumber = ((scrollX - selectionMargin) / waveSection).toInt()

        // only render visible part of wave picture
        waveStartNumber = if (waveStartNumber < 0) 0 else waveStartNumber
        var waveEndNumber = (waveStartNumber.toFloat() + waveToRender).toInt()
        // Clamps to the sample count so the loop never reads past resampleData.
        waveEndNumber = if (waveEndNumber > resampleData.size) resampleData.size else waveEndNumber

        left += waveStartNumber * waveSection
        right = left + waveWidth
        // Heights are relative to the loudest sample; with no samples, nothing is drawn, not even
        // the selection window.
        val maxWaveHeight = resampleData.maxOrNull() ?: return
        for (i in waveStartNumber until waveEndNumber) {
            val newDif = calculateWaveHeight(resampleData[i] / maxWaveHeight)
            val newTop = top + newDif
            val newBottom = bottom - newDif
            path.addRoundRect(left, newTop, right, newBottom, waveCorners, Path.Direction.CW)
            left = right + waveSpacing
            right = left + waveWidth
        }
        // draw background selection
        drawSelectionOverlay(canvas)
        // draw wave component
        canvas.drawPath(path, wavePaint)
        // The tint goes last so it covers the grey bars.
        drawPlaybackOverlay(path, canvas)
    }

    private fun notifyTimeSelected(scrollX: Int) {
        // Storing the offset makes later setPlaybackPosition calls measure from the new start.
        startOffsetMs = calculateScrolledTime(scrollX)
        timeChangeListener?.onTimeSelected(startOffsetMs, selectionDurationMs)
    }

    /**
     * Runs each animation frame while a fling started in onFling is moving. It scrolls, reports
     * the provisional time, reports the selection once the scroller finishes, and requests another
     * frame. The loop stops once computeScrollOffset returns false.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            timeChangeListener?.onTimelineScrolled(calculateScrolledTime(scroller.currX))
            if (scroller.isFinished) {
                // send notification when settled
                notifyTimeSelected(scroller.currX)
            }
            postInvalidateOnAnimation()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawWave(canvas)
    }

    /**
     * Turns the durations from setDurations into the window length, bar count and scroll range, so
     * new durations take effect only after a layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // calculate time parameters
        selectionDurationMs = kotlin.math.min(audioDurationMs, videoDurationMs)
        longestDurationMs = kotlin.math.max(audioDurationMs, videoDurationMs)

        // calculate wave parameters
        val waveSection = waveSpacing + waveWidth
        if (audioDurationMs > videoDurationMs) {
            // Scales the bars that fit the window by how much longer the audio is. In a 1000 px
            // view with 10 px sections, 96 bars fit; with 60000 ms audio over 20000 ms video that
            // gives 288. The multiplication comes before the Long division, so the ratio isn't
            // truncated first. With 4 px spacing the content is 288 * 10 - 4 + 40 = 2916 px wide,
            // leaving 1916 px to scroll.
            waveBlocksNumber =
                (((width.toFloat() - sideMargins) / waveSection).toInt() * audioDurationMs / videoDurationMs).toInt()
            //collect real scroll value
            widthScrollable =
                (waveBlocksNumber.toFloat() * waveSection - waveSpacing + sideMargins - width.toFloat()).toInt()
        } else {
            // When the audio is no longer than the video, the bars just fill the window and there
            // is nothing to scroll.
            waveBlocksNumber = ((width.toFloat() - sideMargins) / waveSection).toInt()
            widthScrollable = 0
        }

        layoutListener?.onViewCalculated(waveBlocksNumber)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view is the window the wave scrolls under, as wide as its parent gives; onLayout
        // derives the bar count and the scroll range from that width.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Keeps scrolling parents from taking over the drag; the view claims every touch by
        // returning true, even when it can't scroll.
        parent.requestDisallowInterceptTouchEvent(true)
        if (widthScrollable > 0) {
            // handle only scrollable waves
            gestureDetector.onTouchEvent(event)
            // onFling runs inside the detector on this same ACTION_UP and clears hasScroll, so a
            // fling is reported by computeScroll when it settles instead of here.
            if (event.action == MotionEvent.ACTION_UP) {
                if (hasScroll) {
                    notifyTimeSelected(scrollX)
                    hasScroll = false
                }
            }
        }
        return true
    }

    fun scrollToStart(startPosition: Long) = scrollTo(
        calculateScrollFromTime(startPosition), 0
    )

    fun setDurations(audioDurationMs: Long, videoDurationMs: Long) {
        this.audioDurationMs = audioDurationMs
        this.videoDurationMs = videoDurationMs
    }

    fun setLayoutListener(listener: OnLayoutListener) {
        layoutListener = listener
    }

    /**
     * Computes the fraction of the selection played: at 25000 ms with offset 20000 and selection
     * 20000 the position is 0.25. Calls are ignored until onLayout has set a nonzero selection,
     * and postInvalidate allows calls from other threads.
     */
    fun setPlaybackPosition(playDurationMs: Long) {
        if (selectionDurationMs > 0) {
            playbackPosition = (playDurationMs - startOffsetMs).toFloat() / selectionDurationMs
            postInvalidate()
        }
    }

    /**
     * Reports the current start right away, so listeners get a selection for the new wave without
     * any touch.
     */
    fun setSoundWave(data: List<Float>) {
        resampleData = data
        invalidate()
        notifyTimeSelected(scrollX)
    }

    fun setTimeChangeListener(listener: OnTimeChangeListener) {
        timeChangeListener = listener
    }

    /**
     * Halts a running fling where it is; computeScroll then stops, since computeScrollOffset
     * returns false.
     */
    fun stopScrolling() {
        scroller.forceFinished(true)
    }

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Touching during a fling stops it and reports where it stopped as the selection.
         * hasScroll is still set here only if an earlier drag never had its ACTION_UP handled, and
         * then the current position is re-sent as a scroll update. Returning true lets the
         * detector go on to deliver scroll and fling callbacks.
         */
        override fun onDown(event: MotionEvent): Boolean {
            if (!scroller.isFinished) {
                scroller.forceFinished(true)
                postInvalidateOnAnimation()
                // we got start time when touched on
                notifyTimeSelected(scrollX)
            }
            if (hasScroll) {
                timeChangeListener?.onTimelineScrolled(calculateScrolledTime(scrollX))
            }
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            scroller.forceFinished(true)
            // Velocity is negated because a leftward swipe must raise scrollX; the scroller keeps
            // x within 0..widthScrollable and y at 0.
            scroller.fling(
                scrollX, 0, -velocityX.toInt(), 0,
                0, widthScrollable, 0, 0
            )
            //notify when settled using animation
            postInvalidateOnAnimation()
            hasScroll = false
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceX is the previous finger x minus the current one, so adding it moves the
            // content against the finger; the result is then clamped to 0..widthScrollable.
            var newX = (scrollX + distanceX).roundToInt()
            newX = if (newX <= 0) 0 else newX
            newX = if (newX > widthScrollable) widthScrollable else newX
            scrollTo(newX, 0)
            timeChangeListener?.onTimelineScrolled(calculateScrolledTime(newX))
            hasScroll = true
            return true
        }

    }

}
