package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.widget.AddSoundButtonView

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import androidx.core.view.children
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.BlendModeColorFilterCompat

/**
 * Container view for all timeline effects.
 */
class TimelineEffectsContainerView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Implemented by the editor that hosts this container. Every use goes through a null-safe
     * call, so with no callback set, drags and scrolling fall back to a start position of 0 and no
     * limits from the editor.
     */
    interface ActionCallback {

        /**
         * Called at the start of every drag, after the tint and the pointer activation in onStart.
         */
        fun onDragActionStarted()

        /**
         * True if dragging an effect outside of the timelines may add a new timeline, false otherwise.
         */
        val supportsTimelineCountIncrement: Boolean

        /**
         * True if editor needs display time pointer views, false otherwise.
         */
        val supportsTimePointers: Boolean

        /**
         * Notifies that border shadow visibility should be changed. Set callback to null
         * to disable the logic.
         * @param topVisible When true top border shadow should be visible on screen.
         * @param bottomVisible When true bottom border shadow should be visible on screen.
         */
        fun changeShadowVisibility(topVisible: Boolean, bottomVisible: Boolean)

        /**
         * Notifies that border shadow visibility should be changed for the increment timeline count logic
         * @param topVisible When true top border shadow should be visible on screen.
         * @param bottomVisible When true bottom border shadow should be visible on screen.
         */
        fun changeIncrementCountShadowVisibility(topVisible: Boolean, bottomVisible: Boolean)

        /**
         * Notifies that position should be changed due to scrolling.
         * @param offset Delta timeline position in pixels.
         */
        fun changePosition(offset: Int)

        /**
         * Updates selection with given effect. Set given effect to null to reset selection.
         * @param effect Effect for selection. Pass null to reset current selection.
         */
        fun switchEffectSelection(effect: TimedEffect?)

        /**
         * Notifies that given effect has been updated.
         * @param effect Effect for update.
         */
        fun onEffectChanged(effect: TimedEffect)

        /**
         * Notifies that a new timeline should be added.
         * @param topIncrement When true, the timeline is added at the top, otherwise at the bottom.
         */
        fun incrementTimelineCount(topIncrement: Boolean)

        /**
         * Get timeline start position accounting for the timeline leading offset.
         * @return Tracks start position in pixels.
         */
        val startPosition: Int

        /**
         * Get timeline maximum scrollable position.
         * @return Max scroll position in pixels.
         */
        val maxPosition: Int

        /**
         * Get current timeline scrolling position.
         * @return Current scroll offset in pixels.
         */
        val currentPosition: Int

        /**
         * **This callback must be used only within a drag-and-drop operations!**
         * Editor can use it to instantly change effect view if data of them has changed.
         */
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean

        /**
         * **This callback must be used only within a drag-and-drop operations!**
         * Editor can use it to provide immediately change effect view if data of them has changed.
         * @return Effect to correctly display data during drag-and-drop operation.
         */
        fun recalculateEffect(effect: TimedEffect): TimedEffect?

        /**
         * Limit for timeline effect can't be less than given value.
         * @return Lowest effect duration in milliseconds.
         */
        val minEffectDurationMs: Long
    }

    enum class DragMode {

        /**
         * Represents a mode when dragging was started from the left pointer of the selection rectangle in time effect.
         */
        LEFT_POINTER,

        /**
         * Represents a mode when dragging was started from the right pointer of the selection rectangle in time effect.
         */
        RIGHT_POINTER,

        /**
         * Represents a mode when dragging was started somewhere in time effect near the found pointer
         */
        EFFECT,
    }

    companion object {
        private const val TAG = "TimelineEffectContainer"

        /**
         * Minimum time between two horizontal auto-scroll steps while dragging near the left or
         * right edge.
         */
        private const val HORIZONTAL_SCROLL_UPDATE_DELAY_MS = 30L
        /**
         * Minimum time between two vertical auto-scroll steps of one lane while dragging near the
         * top or bottom edge.
         */
        private const val VERTICAL_SCROLL_UPDATE_DELAY_MS = 400L

        private const val DEFAULT_TIMELINE_COUNT = 1
        /**
         * Caps the measured height. Lines beyond this count are reached by vertical scrolling.
         */
        private const val DEFAULT_MAX_VISIBLE_TIMELINES = 5
    }

    var actionCallback: ActionCallback? = null

    lateinit var timelineViewProvider: TimelineViewProvider
    private var selectedEffect: TimedEffect? = null

    fun setSelectedEffect(effect: TimedEffect?) {
        // Don't allow selection to be set on Add Audio Button
        if (effect is AddAudioButtonEffect) return
        selectedEffect = effect
        invalidateView()
    }

    var moveEffectsOverLimitsIsAvailable = true
    var selectAfterDrag = false

    internal var timeMsPerPixel: Double = 0.0

    fun setTimeMsPerPixel(timeMsPerPixel: Double) {
        this.timeMsPerPixel = timeMsPerPixel
        // Runs synchronously, unlike invalidateView, so views are rebuilt with the new scale right
        // away.
        invalidateViewCallback.run()
    }

    var timelineCount = DEFAULT_TIMELINE_COUNT
        set(value) {
            val oldValue = field
            field = value
            if (oldValue != value) {
                // Lane tops are recomputed only on a real change, so setting the same count
                // triggers no relayout.
                timelineIndexYValues = calculateTimelineYValues(value)
                requestLayout()
            }
        }

    var maxVisibleTimelineCount = DEFAULT_MAX_VISIBLE_TIMELINES
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private var timelineIndexYValues: Map<Int, Float> =
        calculateTimelineYValues(DEFAULT_TIMELINE_COUNT)

    private var effectsInfo: List<TimedEffect> = emptyList()

    fun setEffectsInfo(info: List<TimedEffect>) {
        effectsInfo = info
        invalidateView()
    }

    /**
     * Click callback of a track view. Brings the view to front and switches the selection to its effect.
     */
    private val onTrackClickCallback: (View) -> Unit = { view ->
        view.bringToFront()
        getTimedEffect(view)?.let { actionCallback?.switchEffectSelection(it) }
    }

    /**
     * If there is timed effect for the current effect selection view, its longpress behavior performed,
     * otherwise returns false.
     */
    private val onTrackLongClickListener = OnLongClickListener { view ->
        getTimedEffect(view) ?: return@OnLongClickListener false
        // Keeps a drag mode already set on the view, such as the one a pointer touch sets, and
        // falls back to moving the whole effect.
        view.getEffectDragMode()?.let { view.setEffectDragMode(it) }
            ?: view.setEffectDragMode(DragMode.EFFECT)
        trackDragTouchListener.startDrag(view)
        // Returning false leaves the long click unconsumed.
        false
    }
    private val visibleAreaRect = Rect()
    private val trackDragTouchListener =
        TimelineDragTouchListener(TrackDragTouchCallback())

    /**
     * Runnable which updates this view and child views, so changes like color tint
     * or new effect will be applied.
     */
    private val invalidateViewCallback = Runnable {
        // Until a scale is set, every effect would get a zero width and the same x. Only shadows
        // are refreshed then.
        if (timeMsPerPixel != 0.0) {
            invalidateTrackViews()
        }
        addHorizontalShadowIfNeeded()
    }
    private val scroller = Scroller(context, DecelerateInterpolator())
    private var isScrollerIdle = true
    private lateinit var detector: GestureDetector
    private var initialPositionY = 0F
    private var previousPosition = 0
    private var previousPositionY = 0F
    private var isScrolling = false

    private val timelineHeight: Int
    private val singleLineVerticalMargin: Int
    private val trackDragInvalidColor: Int
    private val trackDragAlpha: Int
    private val trackDefaultAlpha: Int
    private val trackPadding: Int

    private val scrollableAreaPercent: Float
    private val scrollInitialOffset: Int

    private val effectLeftPointerResId: Int
    private val effectRightPointerResId: Int

    init {
        val effectsAttributes = context.obtainStyledAttributes(attr, R.styleable.TimelineEffectsContainerView)
        timelineHeight = effectsAttributes.getDimensionPixelSize(
            R.styleable.TimelineEffectsContainerView_timeline_effect_height,
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_height)
        )
        singleLineVerticalMargin = effectsAttributes.getDimensionPixelSize(
            R.styleable.TimelineEffectsContainerView_timeline_single_line_vertical_margin,
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_margin)
        )
        trackDragInvalidColor = effectsAttributes.getColor(
            R.styleable.TimelineEffectsContainerView_timeline_effect_drag_invalid_color,
            Color.GRAY
        )
        trackDragAlpha = effectsAttributes.getInteger(
            R.styleable.TimelineEffectsContainerView_timeline_effect_drag_alpha,
            100
        ).coerceIn(0..255)
        trackDefaultAlpha = effectsAttributes.getInteger(
            R.styleable.TimelineEffectsContainerView_timeline_effect_default_alpha,
            200
        ).coerceIn(0..255)
        trackPadding = effectsAttributes.getDimensionPixelSize(
            R.styleable.TimelineEffectsContainerView_timeline_effect_padding,
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_selection_rect_width)
        )
        effectsAttributes.recycle()

        val containerAttributes = context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView)
        scrollableAreaPercent =
            containerAttributes.getFloat(R.styleable.TimelineContainerView_timeline_scrollable_area_percent, 0.1f)
                .coerceIn(0f, 1f)
        scrollInitialOffset = containerAttributes.getDimensionPixelOffset(
            R.styleable.TimelineContainerView_timeline_scroll_initial_offset,
            context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance)
        )
        effectLeftPointerResId = containerAttributes.getResourceId(
            R.styleable.TimelineContainerView_timelineEffectLeftPointer,
            R.drawable.ic_timeline_left_pointer
        )
        effectRightPointerResId = containerAttributes.getResourceId(
            R.styleable.TimelineContainerView_timelineEffectRightPointer,
            R.drawable.ic_timeline_right_pointer
        )
        containerAttributes.recycle()
        initGestureListener()
    }

    private fun addHorizontalShadowIfNeeded() {
        val topVisible = canScrollVertically(-1)
        val bottomVisible = canScrollVertically(1)
        actionCallback?.changeShadowVisibility(topVisible, bottomVisible)
    }

    private fun allowForDrop(view: View, fingerY: Float): Boolean {
        // Beyond the top or bottom edge, the drop creates a new lane, so overlaps on the current
        // lane do not matter.
        val addedTrackOverThreshold = actionCallback?.supportsTimelineCountIncrement == true &&
                (isFingerInTopOutside(fingerY) || isFingerInBottomOutside(fingerY))

        // A drop is valid when no other child on the same lane overlaps horizontally. Widths come
        // from the content views, so pointer handles are ignored.
        return children
            .filter { it != view }
            .filter { it.y == view.y } // views located at the same line
            .any { other -> // isOverlapping check
                val otherView = getContentView(other)
                val thisView = getContentView(view)
                // Edges that only touch do not overlap. For example, a view at x 0 with width 100
                // and one at x 100 may share a lane.
                !(otherView.width + other.x <= view.x || view.x + thisView.width <= other.x)
            } != true || addedTrackOverThreshold
    }

    private fun calculateHeight(timelineCount: Int): Int {
        if (timelineCount == 0) return 0

        // Example: 3 lines of height 40 with a margin of 8 give 40*3 + 8*2 = 136, plus layout
        // margins and padding. Zero lines gives 0 with no padding.
        var newHeight = timelineHeight * timelineCount + singleLineVerticalMargin * (timelineCount - 1)
        newHeight += ((layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
        newHeight += ((layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        newHeight += paddingBottom + paddingTop
        return newHeight
    }

    private fun calculateTimelineYValues(totalCount: Int): Map<Int, Float> {
        return (0 until totalCount).associateWith {
            // Top of each lane. With height 40, margin 8 and paddingTop 0, index 2 maps to 96.
            it * timelineHeight.toFloat() + singleLineVerticalMargin * it + paddingTop
        }
    }

    private fun computeMaxScrollY(): Int {
        return computeVerticalScrollRange() - computeVerticalScrollExtent()
    }

    /**
     * Method for creating and editing new timed effect for current effectsInfo.
     */
    private fun createTimedEffectView(timedEffect: TimedEffect): View {
        val newView = timelineViewProvider.provideView(context, timedEffect, timeMsPerPixel)

        val newViewWidth =
            if ((newView.layoutParams?.width ?: LayoutParams.WRAP_CONTENT) > 0) newView.layoutParams.width
            else LayoutParams.WRAP_CONTENT
        newView.layoutParams = ViewGroup.LayoutParams(newViewWidth, timelineHeight)
        // Padding is applied after the background because setting a background drawable may
        // replace the view's padding.
        newView.setBackgroundResource(timelineViewProvider.provideBackgroundOutlineResource(newView))

        val color = timelineViewProvider.provideBackgroundColor(
            newView.context,
            timedEffect,
            trackDefaultAlpha
        )
        setColorFilter(newView, color)
        // The untinted color is stored so drag tinting can be undone in onEnd.
        newView.setTag(R.id.tag_color_filter_color, color)

        // set background padding
        trackPadding.let { newView.setPadding(it, it, it, it) }

        return wrapToPointersView(newView, timedEffect)
    }

    /**
     * For a pointer wrapper, widths and layout params are read from the inner effect view, never
     * the wrapper.
     */
    private fun getContentView(view: View): View = if (view is TimelinePointersView) {
        view.contentView
    } else view

    private fun getTimedEffect(view: View): TimedEffect? =
        view.getTag(R.id.tag_timed_effect) as? TimedEffect

    private fun getTimelineIndexFor(currentY: Float): Int {
        val entry = timelineIndexYValues.entries.minByOrNull {
            abs(currentY - it.value)
        }
        // Lane 0 is returned when there are no lanes.
        return entry?.key ?: 0
    }

    private fun getTrackActiveDragColor(sourceColor: Int, validDrop: Boolean): Int {
        return if (validDrop) {
            ColorUtils.setAlphaComponent(sourceColor, trackDragAlpha)
        } else {
            ColorUtils.setAlphaComponent(trackDragInvalidColor, trackDragAlpha)
        }
    }

    /**
     * The left pointer's width stands for the pointer width in drag limits. Views without pointers
     * give null.
     */
    private fun getPointerView(view: View): View? = if (view is TimelinePointersView) {
        view.leftPointer
    } else null

    private fun initGestureListener() {
        val listener = object : OnGestureListenerWrapper() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                scroller.fling(
                    0, scrollY,
                    0, -velocityY.roundToInt(),
                    0, 0,
                    0, computeMaxScrollY()
                )
                isScrollerIdle = false
                return true
            }
        }
        detector = GestureDetector(context, listener)
    }

    private fun invalidateTrackViews() {
        val viewsToRemove = mutableListOf<View>()
        // Children are matched to effects by uuid. Children without an effect tag are never
        // removed or updated.
        val effectsUuid = effectsInfo.map { it.uuid }

        // remove old ones if needed
        children.forEach { child ->
            val timedEffect = getTimedEffect(child) ?: return@forEach
            if (!effectsUuid.contains(timedEffect.uuid)) {
                viewsToRemove += child
            }
        }
        // Removal runs after the scan so the child list does not change while it is iterated.
        viewsToRemove.forEach { removeView(it) }

        // update current and add new views
        effectsInfo.forEach { effect ->
            children
                .firstOrNull { getTimedEffect(it)?.uuid == effect.uuid }
                ?.also { view ->
                    getTimedEffect(view)?.also {
                        val contentView = getContentView(view)
                        // The provider receives the new effect and the one still in the view's
                        // tag. setEffectParams replaces the tag only afterwards.
                        timelineViewProvider.updateViewIfNeeded(contentView, effect, it, timeMsPerPixel)
                    }
                    setEffectParams(view, effect)
                } ?: run {
                addView(createTimedEffectView(effect))
            }
        }
    }

    private fun invalidateView() {
        // Repeated calls within one frame collapse into a single posted rebuild.
        removeCallbacks(invalidateViewCallback)
        post(invalidateViewCallback)
    }

    private fun isFingerInBottomOutside(fingerY: Float): Boolean {
        // Counts only when already scrolled to the bottom, so a new lane is offered only after the
        // last lane is in view.
        return !canScrollVertically(1) && fingerY > visibleAreaRect.bottom
    }

    private fun isFingerInTopOutside(fingerY: Float): Boolean {
        // Counts only when scrolled to the top.
        return !canScrollVertically(-1) && fingerY < visibleAreaRect.top
    }

    /**
     * Limit effect duration by min and startPosition + max.
     * @param view Effect view to get limits from.
     * @param currentWidth Suggested time effect view width.
     * @param leftDirection Is left pointer of time effect dragged?
     * @return Resulting time effect view width.
     */
    private fun restrictDragWidth(
        view: View,
        currentWidth: Int,
        leftDirection: Boolean
    ): Int {
        val sameLaneViews = children
            .filter { it != view }
            .filter { it.y == view.y }
        val minDuration = ((actionCallback?.minEffectDurationMs ?: 0L) * timeMsPerPixel).roundToInt()
        return if (leftDirection) {
            val leftView = sameLaneViews
                .filter { it.x <= view.x }
                .maxByOrNull { it.x }
            // The left edge may not pass the end of the nearest lane neighbour on the left, or the
            // track start. Example: a neighbour at x 100 with width 50, and this view at x 200
            // with width 80, allow at most 280 - 150 = 130.
            val minStartValue = if (leftView != null) {
                leftView.x.roundToInt() + getContentView(leftView).width
            } else {
                actionCallback?.startPosition ?: 0
            }
            currentWidth.coerceIn(
                minDuration,
                view.x.roundToInt() + getContentView(view).width - minStartValue
            )
        } else {
            val maxPosition = actionCallback?.maxPosition ?: Int.MAX_VALUE
            val initialPosition = actionCallback?.startPosition ?: 0
            // when effects may move over the limits, the pointer view width is subtracted from the limit
            val pointerWidth = getPointerView(view)?.width ?: 0
            val rightView = sameLaneViews
                .filter { it.x >= view.x }
                .minByOrNull { it.x }
            // The right edge may not pass the x of the nearest neighbour on the right. Without
            // one, the limit is the end of the timeline.
            val maxEndValue = if (rightView != null) {
                rightView.x.toInt()
            } else {
                if (moveEffectsOverLimitsIsAvailable) {
                    // Example: maxPosition 1000, startPosition 50 and pointer width 20 give 1080,
                    // against 1050 when moving over limits is off.
                    maxPosition + initialPosition * 2 - pointerWidth
                } else {
                    maxPosition + initialPosition
                }
            }
            currentWidth.coerceIn(minDuration, maxEndValue - view.x.roundToInt())
        }
    }

    /**
     * Limit effect offset by min and startPosition + max.
     */
    private fun restrictDragX(
        view: View,
        currentX: Float,
        moveOverIsAvailable: Boolean = moveEffectsOverLimitsIsAvailable
    ): Float {
        val startPosition = actionCallback?.startPosition?.toFloat() ?: 0f
        val maxPosition = actionCallback?.maxPosition?.toFloat() ?: 0f
        val minDuration = ((actionCallback?.minEffectDurationMs ?: 0L) * timeMsPerPixel).toFloat()
        // Example: startPosition 50, maxPosition 1000 and a minimum of 30 px keep x within
        // 50..1020. With moving over limits off, a 200 px wide view stops at 820.
        val newX = max(currentX, startPosition)
        val maxLimit = maxPosition + startPosition - minDuration

        val restrictedX = min(newX, maxLimit)

        return if (!moveOverIsAvailable) {
            min(restrictedX, maxLimit - getContentView(view).width)
        } else {
            restrictedX
        }
    }

    private fun restrictDragY(currentY: Float): Float {
        //get elements that should be visible at the moment
        val laneValues = timelineIndexYValues.filter {
            // Only lanes whose top lies inside the visible vertical window take part, so a dragged
            // view never snaps off screen. Returns 0 when none are visible.
            it.value >= scrollY && it.value <= scrollY + computeVerticalScrollExtent()
        }
        val entry = laneValues.minByOrNull {
            abs(currentY - it.value)
        }
        return entry?.value ?: 0f
    }

    private fun setColorFilter(view: View, color: Int) {
        // Changes the background's filter in place. Tinting and restoring both go through this.
        view.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.DST_OVER)
    }

    private fun setEffectParams(view: View, effect: TimedEffect) {
        setTimedEffect(view, effect)
        val startPosition = (effect.startOnTimelineMs * timeMsPerPixel).toInt()
        // The stored start in ms times timeMsPerPixel gives pixels. Example: 2000 ms at 0.1 is 200
        // px, placed after the track start.
        view.x = startPosition.toFloat() + (actionCallback?.startPosition ?: 0)
        // An index with no lane, such as one at or beyond timelineCount, is placed on the top row.
        view.y = timelineIndexYValues[effect.timelineIndex] ?: 0f

        val contentView = getContentView(view)

        val params = contentView.layoutParams
        params.width = (effect.effectDurationMs * timeMsPerPixel).roundToInt()
        contentView.layoutParams = params

        // Raised elevation draws the selected effect above overlapping siblings.
        view.isSelected = effect.uuid == selectedEffect?.uuid
        view.also { it.elevation = if (it.isSelected) 1f else 0f }
    }

    private fun setTimedEffect(view: View, value: TimedEffect) {
        view.setTag(R.id.tag_timed_effect, value)
    }

    /**
     * The add-sound button is never wrapped with drag pointers.
     */
    private fun supportsPointers(view: View): Boolean {
        return when (view) {
            is AddSoundButtonView -> false
            else -> true
        }
    }

    /**
     * Method for view length update logic, when it is dragged and, simultaneously,
     * when both it and the timeline are scrolled.
     */
    private fun updateDragViewPositionOnScroll(
        view: View,
        currentPosition: Int,
        previousPosition: Int
    ) {
        when (view.getEffectDragMode()) {
            DragMode.EFFECT -> {
                val newX = view.x + currentPosition - previousPosition
                view.x = restrictDragX(view, newX)
            }

            DragMode.RIGHT_POINTER -> {
                val shift = currentPosition - previousPosition
                updateViewWidthRight(view, shift)
            }

            DragMode.LEFT_POINTER -> {
                val shift = currentPosition - previousPosition

                updateViewWidthLeft(view, shift)
            }

            else -> {
                SdkLogger.warning(TAG, "Unhandled state - ${view.getEffectDragMode()}")
            }
        }
    }

    private fun updateViewWidthLeft(view: View, shift: Int) {
        val contentView = getContentView(view)
        val initialLayoutParams = contentView.layoutParams
        val width = restrictDragWidth(view, initialLayoutParams.width.minus(shift), true)
        // x moves by the width change, so the right edge stays fixed. Example: x 200 and width 80
        // shrinking to 60 gives x 220.
        val newX = view.x + initialLayoutParams.width - width
        // apply offset to view only if it has really changed, it prevents view from rapidly
        // "jumping" if actionCallback blocks further changes
        val restrictedXOffset = restrictDragX(view, newX, true)
        if (view.x != restrictedXOffset) {
            view.x = restrictedXOffset
            // Width changes only together with x, so a blocked x never leaves the right edge
            // shifted.
            initialLayoutParams.width = width
        }
        contentView.layoutParams = initialLayoutParams
    }

    private fun updateViewWidthRight(view: View, shift: Int) {
        val contentView = getContentView(view)
        val params = contentView.layoutParams
        val width = params.width.plus(shift)
        params.width = restrictDragWidth(view, width, false)
        contentView.layoutParams = params
    }

    /**
     * Wraps the timed effect view with utils view pointers when needed
     */
    private fun wrapToPointersView(effectView: View, timedEffect: TimedEffect): View {
        // A pointer wrapper is used only when the editor asks for pointers and the view supports
        // them. Listeners go on the outer view either way.
        val view = if (actionCallback?.supportsTimePointers == true && supportsPointers(effectView)) {
            TimelinePointersView(
                effectLeftPointerResId,
                effectRightPointerResId,
                effectView,
                context
            ).also {
                it.layoutParams = ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
        } else {
            effectView
        }
        view.setOneFirePerIntervalClickListener(ClickInterval.SHORT, onTrackClickCallback)
        view.setOnTouchListener(trackDragTouchListener)
        view.setOnLongClickListener(onTrackLongClickListener)

        setEffectParams(view, timedEffect)
        return view
    }

    /**
     * Overridden so canScrollVertically and the fling bounds compare the height of all lines with
     * the capped measured height.
     */
    override fun computeVerticalScrollExtent(): Int {
        return height
    }

    override fun computeVerticalScrollRange(): Int {
        return calculateHeight(timelineCount)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val currentPosition = actionCallback?.currentPosition ?: 0
        val currentViewInDrag = trackDragTouchListener.currentViewInDrag
        currentViewInDrag?.let {
            // The container is about to shift by the new scroll delta. The dragged view is moved
            // or resized by the same delta so it stays under the finger.
            updateDragViewPositionOnScroll(currentViewInDrag, currentPosition, previousPosition)
        }
        // Horizontal scrolling translates the whole container instead of using scrollX. Vertical
        // scrolling uses scrollY.
        x = -currentPosition.toFloat()
        previousPosition = currentPosition
        if (scroller.computeScrollOffset()) {
            // The scroller is advanced once per draw, and its value is clamped to the scrollable
            // range.
            scrollY = scroller.currY.coerceIn(0, computeMaxScrollY())
        } else if (!isScrollerIdle) {
            isScrollerIdle = true
        }
        super.dispatchDraw(canvas)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Always reports the event as handled, so this view keeps receiving the whole gesture even
        // when no child takes it.
        super.dispatchTouchEvent(ev)

        // we don't allow other views to handle touch events.
        return true
    }

    fun invalidateAddAudioButton(position: Int) {
        children.forEach { view ->
            if (view is AddSoundButtonView) {
                view.updateOffset(position)
            }
        }
    }

    /**
     * Here we intercept all move events to get native scrolling behavior.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // handle drag and scroll at the same time
        // wrap those operations while DnD is active
        if (trackDragTouchListener.isDragInProgress) {
            // While a drag runs, children keep all events so the drag listener sees every move.
            super.onInterceptTouchEvent(event)
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any running fling.
                scroller.forceFinished(true)
                isScrolling = false
                initialPositionY = event.rawY
                previousPositionY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                // A vertical move over 10 raw pixels turns the gesture into a scroll. Intercepting
                // then cancels it for the child.
                if ((abs(event.rawY - initialPositionY)) > 10) {
                    isScrolling = true
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                if (isScrolling) {
                    isScrolling = false
                    return true
                }
            }
        }
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val newHeight = calculateHeight(timelineCount)
        // The width reaches the rightmost child edge. With no children it takes the spec size.
        val newWidth = children
            .map { (it.measuredWidth + it.x).roundToInt() }
            .maxOrNull() ?: MeasureSpec.getSize(widthMeasureSpec)

        setMeasuredDimension(
            newWidth,
            min(newHeight, calculateHeight(maxVisibleTimelineCount))
        )

        getGlobalVisibleRect(visibleAreaRect)
        // Screen-edge tests for auto-scroll and new lanes use this rect. Its right side is capped
        // at the display width.
        visibleAreaRect.right = min(newWidth, context.resources.displayMetrics.widthPixels)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Edge shadows follow every vertical scroll change.
        addHorizontalShadowIfNeeded()
    }

    /**
     * Here we process touch events after intercept and still handle each of it and
     * determine if this must be scrolled and also is it should be handled or bubbled-up,
     * but the decision what to do with features (scroll, fling, etc) is made in intercept.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // handle drag and scroll at the same time
        // wrap those operations to prevent button click while DnD is active
        if (trackDragTouchListener.isDragInProgress) return true

        detector.onTouchEvent(event) // handle fling

        if (event.actionMasked == MotionEvent.ACTION_MOVE && isScrolling) {
            val distance = (event.rawY - previousPositionY).roundToInt()
            // Moving the finger down lowers scrollY and shows upper lanes.
            scrollY = (scrollY - distance).coerceIn(0, computeMaxScrollY())
        }

        previousPositionY = event.rawY

        // we want to handle every next event from this view only, do not pass it down
        // and in 'onInterceptTouchEvent' we decide should this view delegate touch to children or scroll himself
        return isScrolling
    }

    /**
     * Here we handle callbacks from TimelineDragTouchListener.
     */
    inner class TrackDragTouchCallback : TimelineDragTouchListener.ActionCallback {
        /**
         * A value of -1 marks a coordinate not yet taken for the current drag. onEnd resets both
         * values.
         */
        private var currentScrollOffset = 0
        private var previousX = -1f
        private var initialY = -1f
        private var previousHorizontalScrollUpdateTime = -1L
        private var previousVerticalScrollUpdateTime = -1L

        override fun onStart(view: View) {
            view.bringToFront()

            // Only whole-effect drags are tinted and clear the selection. Pointer drags keep both.
            if (view.getEffectDragMode() == DragMode.EFFECT) {
                // do not tint for the time pointer drag
                // setup tinting
                val originalColor = getContentView(view).getTag(R.id.tag_color_filter_color) as? Int ?: 0
                val tintedColor = getTrackActiveDragColor(originalColor, true)
                setColorFilter(getContentView(view), tintedColor)

                actionCallback?.switchEffectSelection(null)
            }

            // show active view with current pointer
            if (view is TimelinePointersView) {
                view.activateCurrentPointer(true)
            }

            // close all active menus
            actionCallback?.onDragActionStarted()
        }

        override fun onEnd(view: View, fingerY: Float) {
            previousX = -1f
            initialY = -1f
            currentScrollOffset = 0

            // restore color
            val originalColor = getContentView(view).getTag(R.id.tag_color_filter_color) as? Int ?: 0
            setColorFilter(getContentView(view), originalColor)

            // update view property or reset state
            if (!allowForDrop(view, fingerY)) {
                // An invalid drop rebuilds views from effectsInfo, which returns the view to its
                // stored place.
                invalidateTrackViews()
            } else {
                val trackStart = actionCallback?.startPosition ?: 0

                // notify about the changed effect
                val resultEffect = getResultEffect(view, fingerY)
                // The result effect computed above may already have added a lane through
                // incrementTimelineCount.
                actionCallback?.onEffectChanged(resultEffect)

                // notify about move over
                val scrollOffset = when (view.getEffectDragMode()) {
                    // For pointer drags, the dragged edge's offset from the track start, minus the
                    // current scroll, is passed as the position change. Whole-effect drags pass 0.
                    DragMode.LEFT_POINTER -> {
                        var newX = view.x - trackStart
                        newX -= previousPosition
                        // get correct direction value
                        newX.roundToInt()
                    }

                    DragMode.RIGHT_POINTER -> {
                        var newX = view.x + getContentView(view).width - trackStart
                        newX -= previousPosition
                        // get correct direction value
                        newX.roundToInt()
                    }

                    else -> {
                        0
                    }
                }

                actionCallback?.changePosition(scrollOffset)
            }

            // reset shadow
            actionCallback?.changeIncrementCountShadowVisibility(false, false)

            // hide active view with current pointer
            if (view is TimelinePointersView) {
                view.activateCurrentPointer(false)
            }

            // select element after drag if required
            if (selectAfterDrag && !view.isSelected) {
                actionCallback?.switchEffectSelection(getTimedEffect(view))
            }

            // The dropped view is raised again after the selection change.
            bringDroppedViewToFront(view)
        }

        private fun bringDroppedViewToFront(view: View) {
            view.bringToFront()
        }

        override fun onLocation(view: View, x: Float, y: Float, fingerX: Float, fingerY: Float) {
            if (previousX == -1f) {
                previousX = fingerX
            }

            if (initialY == -1f) {
                // Remembers where the finger grabbed the view, adjusted for vertical scroll, so
                // the view keeps that grab point while moving.
                initialY = fingerY - view.y + scrollY
            }

            when (view.getEffectDragMode()) {
                DragMode.RIGHT_POINTER -> {
                    val delta = (fingerX - previousX).roundToInt()
                    updateViewWidthRight(view, delta)
                }

                DragMode.LEFT_POINTER -> {
                    val delta = (fingerX - previousX).roundToInt()
                    updateViewWidthLeft(view, delta)
                }

                DragMode.EFFECT -> {
                    updateViewLocation(view, fingerX, fingerY)
                    performVerticalScroll(fingerY)
                    // and add new track horizontal shadow
                    if (actionCallback?.supportsTimelineCountIncrement == true) {
                        actionCallback?.changeIncrementCountShadowVisibility(
                            isFingerInTopOutside(fingerY),
                            isFingerInBottomOutside(fingerY)
                        )
                    }
                }

                else -> {
                    SdkLogger.warning(TAG, "Unhandled state - ${view.getEffectDragMode()}")
                }
            }

            // Timeline should be scrolled horizontally near its edges
            performHorizontalScroll(fingerX)

            previousX = fingerX
            // The measured width depends on child positions and widths, so each move remeasures.
            requestLayout()

            val effect = getTimedEffect(view) ?: return
            actionCallback?.let { callback ->
                if (callback.shouldUpdateEffectViewImmediately(effect)) {
                    // The recalculated effect replaces the tag, and the provider also receives the
                    // previous effect.
                    callback.recalculateEffect(getResultEffect(view, fingerY))?.let {
                        setTimedEffect(view, it)
                        timelineViewProvider.updateViewIfNeeded(getContentView(view), it, effect, timeMsPerPixel)
                    }
                }
            }
        }

        private fun performHorizontalScroll(fingerX: Float) {
            val currentTime = SystemClock.elapsedRealtime()
            if ((currentTime - previousHorizontalScrollUpdateTime) >= HORIZONTAL_SCROLL_UPDATE_DELAY_MS) {
                // Inside the edge band, each step adds scrollInitialOffset, so scrolling speeds up
                // the longer the finger stays there. Example: width 1000 and percent 0.1 give
                // bands below 100 and above 900.
                if (fingerX > (1f - scrollableAreaPercent) * visibleAreaRect.width()) {
                    scrollInitialOffset.also { currentScrollOffset += it }
                } else if (fingerX < scrollableAreaPercent * visibleAreaRect.width()) {
                    scrollInitialOffset.also { currentScrollOffset -= it }
                } else {
                    currentScrollOffset = 0
                }
                // Called on every step, even with 0, so leaving the band stops the scroll.
                actionCallback?.changePosition(currentScrollOffset)
                previousHorizontalScrollUpdateTime = currentTime
            }
        }

        private fun performVerticalScroll(fingerY: Float) {
            val currentTime = SystemClock.elapsedRealtime()
            if ((currentTime - previousVerticalScrollUpdateTime) >= VERTICAL_SCROLL_UPDATE_DELAY_MS) {
                val deltaY = when {
                    // Within half a lane of the top or bottom edge, the view scrolls one lane with
                    // its margin.
                    fingerY < visibleAreaRect.top + timelineHeight / 2 -> {
                        -(timelineHeight + singleLineVerticalMargin)
                    }
                    fingerY > visibleAreaRect.bottom - timelineHeight / 2 -> {
                        (timelineHeight + singleLineVerticalMargin)
                    }
                    else -> {
                        0
                    }
                }

                // Runs even with a delta of 0. The scroller then just restarts at the same
                // position.
                scroller.startScroll(0, scrollY, 0, deltaY)
                isScrollerIdle = false
                previousVerticalScrollUpdateTime = currentTime
            }
        }

        private fun updateViewLocation(view: View, fingerX: Float, fingerY: Float) {
            val deltaX = fingerX - previousX
            val newX = view.x + deltaX
            // Example: grabbed at fingerY 300 on a view at y 100 with scrollY 0, initialY is 200.
            // A finger at 350 gives y 150 before lane snapping.
            val newY = fingerY - initialY + scrollY

            // automatically correct track view coordinate
            view.x = restrictDragX(view, newX)
            view.y = restrictDragY(newY)

            // setup tinting, accordingly to the current location
            val originalColor = getContentView(view).getTag(R.id.tag_color_filter_color) as? Int ?: 0
            val validDrop = allowForDrop(view, fingerY)
            val tintedColor = getTrackActiveDragColor(originalColor, validDrop)
            setColorFilter(getContentView(view), tintedColor)
        }

        /**
         * Pixels are turned back into ms by dividing by timeMsPerPixel. Example: x 250 with track
         * start 50 at 0.1 gives 2000 ms.
         */
        private fun getResultEffect(view: View, fingerY: Float): TimedEffect {
            val effect = getTimedEffect(view) ?: error("Timed effect is null!")
            val trackStart = actionCallback?.startPosition ?: 0
            val newOffset = view.x - trackStart
            val startTimeMs = (newOffset / timeMsPerPixel).roundToLong()
            val viewY = view.y
            val dragMode = view.getEffectDragMode() ?: DragMode.EFFECT
            val resultTimelineIndex = calculateResultTimelineIndex(viewY, dragMode, fingerY)
            // The content width excludes the pointers, so the duration matches only the effect
            // body.
            val width = getContentView(view).width
            var durationMs = (width / timeMsPerPixel).roundToLong()
            return when (effect) {
                is EditorMusicEffect -> {
                    effect.copy(
                        effectDurationMs = durationMs,
                        startOnTimelineMs = startTimeMs,
                        timelineIndex = resultTimelineIndex
                    )
                }

                is ObjectEffect.TextEffect -> {
                    effect.copy(
                        startOnTimelineMs = startTimeMs,
                        effectDurationMs = durationMs,
                        timelineIndex = resultTimelineIndex
                    )
                }

                is ObjectEffect.StickerEffect -> {
                    effect.copy(
                        startOnTimelineMs = startTimeMs,
                        effectDurationMs = durationMs,
                        timelineIndex = resultTimelineIndex
                    )
                }

                is ObjectEffect.BlurEffect -> {
                    effect.copy(
                        startOnTimelineMs = startTimeMs,
                        effectDurationMs = durationMs,
                        timelineIndex = resultTimelineIndex
                    )
                }

                is AddAudioButtonEffect -> {
                    // The add-audio button's effect is returned unchanged.
                    effect // do nothing
                }

                else -> {
                    // Any other effect type throws.
                    error("Not supported effect type")
                }
            }
        }

        /**
         * Has a side effect: for whole-effect drags beyond the top or bottom edge, it asks the
         * editor to add a lane.
         */
        private fun calculateResultTimelineIndex(
            viewY: Float,
            dragMode: DragMode,
            fingerY: Float
        ): Int {
            val maxTimelineIndex = timelineCount

            return if (dragMode == DragMode.EFFECT && actionCallback?.supportsTimelineCountIncrement == true) {
                if (isFingerInTopOutside(fingerY)) {
                    actionCallback?.incrementTimelineCount(true)
                    // The new top lane becomes index 0.
                    0
                } else if (isFingerInBottomOutside(fingerY)) {
                    actionCallback?.incrementTimelineCount(false)
                    // The new bottom lane takes the index equal to the old count. Example: lanes
                    // 0..2 give 3.
                    maxTimelineIndex
                } else {
                    getTimelineIndexFor(viewY)
                }
            } else {
                getTimelineIndexFor(viewY)
            }
        }
    }
}

/**
 * How a touched effect view is dragged, kept in the view's tag.
 */
fun View.getEffectDragMode(): TimelineEffectsContainerView.DragMode? =
    getTag(R.id.tag_timeline_drag_mode) as? TimelineEffectsContainerView.DragMode

fun View.setEffectDragMode(mode: TimelineEffectsContainerView.DragMode?) {
    setTag(R.id.tag_timeline_drag_mode, mode)
}
