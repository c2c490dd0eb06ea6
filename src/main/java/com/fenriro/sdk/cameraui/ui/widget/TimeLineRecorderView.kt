/*
 * Lays out recording segments as a horizontal strip whose full width stands for
 * timeLineMode.maxDurationMs, with a divider view between consecutive entries. setTimeLineMode
 * must run first, because entry creation reads the lateinit mode to get pixels per millisecond.
 * Calls that need sizes and arrive before layout are deferred to a one-shot layout listener. start
 * opens a growing entry driven by setRecordingProgress and stop, and addDuration appends a
 * finished entry. deleteLast removes the last entry with its divider and hands the divider's width
 * back to the entry before it.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.ui.ext.layoutInflater
import android.content.Context

class TimeLineRecorderView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {
    /**
     * Maximum total recording length in milliseconds that the full view width represents.
     */
    data class TimeLineMode(val maxDurationMs: Long)

    private val backgroundColor: Int
    private val dividerColor: Int
    private val normalColor: Int
    private val deleteColor: Int
    private val dividerWidth: Int
    private val cornerRadius: Int
    private val backgroundRadius: Int
    private val cornersPath = Path()
    private var calculatedDividerWidth = 0
    private var lastTransformRatio = 1.0
    private lateinit var timeLineMode: TimeLineMode

    init {
        orientation = HORIZONTAL
        // Missing attributes fall back to transparent colours, a black divider and zero sizes; the
        // typed array is recycled once every value has been read.
        context.obtainStyledAttributes(attr, R.styleable.TimeLineRecorderView).apply {
            backgroundColor = getColor(R.styleable.TimeLineRecorderView_background_color, Color.TRANSPARENT)
            dividerColor = getColor(R.styleable.TimeLineRecorderView_divider_color, Color.BLACK)
            normalColor = getColor(R.styleable.TimeLineRecorderView_normal_color, Color.TRANSPARENT)
            deleteColor = getColor(R.styleable.TimeLineRecorderView_delete_color, Color.TRANSPARENT)
            dividerWidth = getDimensionPixelSize(R.styleable.TimeLineRecorderView_divider_width, 0)
            cornerRadius = getDimensionPixelSize(R.styleable.TimeLineRecorderView_corner_radius, 0)
            backgroundRadius = getDimensionPixelSize(R.styleable.TimeLineRecorderView_background_radius, 0)
        }.also {
            setBackgroundColor(backgroundColor)
            clipToOutline = true
            it.recycle()
        }
    }

    private fun addSplitView() {
        context.layoutInflater.inflate(R.layout.view_time_line_split, this, false).apply {
            layoutParams = LayoutParams(calculatedDividerWidth, LayoutParams.MATCH_PARENT)
                .apply { gravity = Gravity.CENTER }
            // The previous entry gives up the divider's width, so the strip's total width stays
            // unchanged.
            updateLastEntryLayoutParams { it.width -= calculatedDividerWidth }
            setBackgroundColor(dividerColor)
            addView(this)
        }
    }

    private fun applyEntriesWidthChanges(ratio: Double) {
        children
            .filterIsInstance<TimeLineEntryView>()
            .forEach { view -> view.applyRation(ratio) }
    }

    /**
     * An entry opened by start counts only the progress reached so far, because its durationMs
     * follows its animator.
     */
    private fun calculateAllRecordedDuration(): Long = children
        .filterIsInstance<TimeLineEntryView>()
        .sumOf(TimeLineEntryView::durationMs)

    private fun calculateEntriesWidth(): Int = children
        .filterIsInstance<TimeLineEntryView>()
        .sumOf(TimeLineEntryView::getMeasuredWidth)

    private fun createEntryView() = TimeLineEntryView(context).apply {
        layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        msPerPixel = getPixelsPerMs()
        setColor(normalColor)
        cornerRadius = this@TimeLineRecorderView.cornerRadius
    }

    private fun getLastEntry(): TimeLineEntryView? {
        return children.filterIsInstance<TimeLineEntryView>().lastOrNull()
    }

    /**
     * Throws if setTimeLineMode has not yet set timeLineMode; for example, 1080 px over 15000 ms
     * gives 0.072 px per ms.
     */
    private fun getPixelsPerMs() = measuredWidth / timeLineMode.maxDurationMs.toDouble()

    private fun hasEntry() = children.any { it is TimeLineEntryView }

    private fun invalidateTimeLineState() {
        // Example: width 1000, lastTransformRatio 1.0, so previousEntriesWidth is 500. Entries 300
        // px wide give a ratio of 0.6, and each entry animates to 0.6 of its width. measuredWidth
        // / 2 is integer division.
        val previousEntriesWidth = measuredWidth / 2 * lastTransformRatio
        val entriesWidth = calculateEntriesWidth()
        lastTransformRatio = entriesWidth / previousEntriesWidth
        applyEntriesWidthChanges(lastTransformRatio)
    }

    private fun updateLastEntryLayoutParams(block: (LayoutParams) -> Unit) {
        getLastEntry()?.apply {
            (layoutParams as LayoutParams).apply(block).also(::setLayoutParams)
        }
    }

    fun addDuration(durationMs: Long, minDurationMs: Long) {
        // Sizes depend on measuredWidth, so before a finished layout the same work waits for the
        // next layout change.
        if (isLaidOut && !isLayoutRequested) {
            // Nothing is added when existing entries already exceed the maximum; exactly zero
            // remaining still adds an entry of zero width.
            val availableDurationMs = timeLineMode.maxDurationMs - calculateAllRecordedDuration()
            if (availableDurationMs >= 0) {
                if (hasEntry()) {
                    addSplitView()
                }
                createEntryView().also(::addView)
                    .setDuration(
                        if (availableDurationMs - durationMs < minDurationMs) {
                            availableDurationMs
                        } else {
                            durationMs
                        }
                    )
            }
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removes itself first, so the deferred add runs only once.
                    view.removeOnLayoutChangeListener(this)
                    val availableDurationMs = timeLineMode.maxDurationMs - calculateAllRecordedDuration()
                    if (availableDurationMs >= 0) {
                        if (hasEntry()) {
                            addSplitView()
                        }
                        createEntryView().also(::addView).setDuration(
                            if (availableDurationMs - durationMs < minDurationMs) {
                                availableDurationMs
                            } else {
                                durationMs
                            }
                        )
                    }
                }
            })

        }
    }

    fun adjustRecordedTime(recordedDurationMs: Long) {
        getLastEntry()?.adjustRecordedTime(recordedDurationMs)
    }

    fun clear() {
        removeAllViews()
    }

    fun deleteLast() {
        // Walking children from the end, the last two are the final entry and the divider before
        // it; with only one child left, the view is emptied.
        children.toList().reversed().also {
            if (it.size >= 2) {
                it.take(2).forEach(::removeView)
            } else {
                clear()
            }
        }
        // Returns the width that addSplitView took to the entry that is now last; does nothing
        // when no entry remains.
        updateLastEntryLayoutParams { it.width += calculatedDividerWidth }
    }

    override fun draw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.draw(canvas)
    }

    fun markDeletableEntry() {
        getLastEntry()?.setColor(deleteColor)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.apply {
            reset()
            // Clips the strip with backgroundRadius, while each entry clips itself with
            // cornerRadius.
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), backgroundRadius.toFloat(), backgroundRadius.toFloat(), Path.Direction.CW)
        }
    }

    fun resetDeletableEntry() {
        getLastEntry()?.setColor(normalColor)
    }

    fun setRecordingProgress(progressMs: Long) {
        getLastEntry()?.setRecordingProgress(progressMs)
    }

    fun setTimeLineMode(newMode: TimeLineMode) {
        if (isLaidOut && !isLayoutRequested) {
            // Existing entries are rescaled before the new mode replaces the old one.
            if (::timeLineMode.isInitialized && childCount > 0) {
                invalidateTimeLineState()
            }
            timeLineMode = newMode
            val oneSecondWidth = getPixelsPerMs() * 1000
            // Caps the divider at half a second of timeline when it is wider than one second: 1000
            // px over 60000 ms gives 16.7 px per second, so a 20 px divider becomes 8 px.
            calculatedDividerWidth = if (dividerWidth > oneSecondWidth) (oneSecondWidth / 2).toInt() else dividerWidth
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    if (::timeLineMode.isInitialized && childCount > 0) {
                        invalidateTimeLineState()
                    }
                    timeLineMode = newMode
                    val oneSecondWidth = getPixelsPerMs() * 1000
                    calculatedDividerWidth = if (dividerWidth > oneSecondWidth) (oneSecondWidth / 2).toInt() else dividerWidth
                }
            })

        }
    }

    fun start(availableDurationMs: Long) {
        // A budget of zero or less adds neither a divider nor an entry.
        if (availableDurationMs > 0) {
            if (hasEntry()) {
                addSplitView()
            }
            createEntryView().also(::addView).start(availableDurationMs)
        }
    }

    fun stop(minDurationMs: Long) {
        // Stops only when the final child is an entry; a trailing divider is ignored.
        children
            .lastOrNull()
            ?.let { it as? TimeLineEntryView }
            ?.stop(minDurationMs)
    }
}
