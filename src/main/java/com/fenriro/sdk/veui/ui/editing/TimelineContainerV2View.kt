/*
 * Hosts a horizontally scrolling media timeline: a video strip, an effects track container or a
 * single-effect view, and a row of time labels, all placed against one shared pixel scroll
 * position. Drags, flings from a GestureDetector and animated shifts requested by child views move
 * that position, and a Scroller drives the flings and shifts. dispatchDraw advances the Scroller
 * each frame, clamps the position to the video view's image range and reports the matching
 * millisecond value to the host through ActionCallback. Pinch input, when the host allows it,
 * rescales the video strip, which reports a new pixels-per-millisecond factor so the labels and
 * effect tracks follow it and the position stays on the same moment. Child views read the centre
 * offset and the current position through their own callbacks, and the host moves the position
 * while the timeline is idle through setPlayerPosition.
 */
package com.fenriro.sdk.veui.ui.editing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Scroller
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.gestures.ScaleGestureDetector
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.NewViewMediaTimelineContainerBinding
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.widget.timeline.OnGestureListenerWrapper
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.properties.Delegates
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceIn

@SuppressLint("ClickableViewAccessibility")
class TimelineContainerV2View @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Host-side contract: the container forwards child-view events here and reads the host's
     * feature flags and minimum durations. Only aspectRatio, onLoadThumbs and getFormattedDuration
     * have no default.
     */
    interface ActionCallback {
        val aspectRatio: Float

        fun onLoadThumbs(thumbParams: ThumbParams)
        fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {}
        fun onVideoRangeClicked(range: VideoRecordRange?) {}
        fun onVideoRangeLongClicked(range: VideoRecordRange) {}
        fun onVideoRangeChanged(range: VideoRecordRange) {}

        fun onTransitionClicked(data: TransitionData) {}
        fun onAddVideoClicked() {}

        fun getFormattedDuration(durationMs: Long): String
        fun onTimelineDurationPrepared(durationMs: Long) {}

        fun changeEffectSelection(effect: TimedEffect?) {}
        fun onEffectChanged(effect: TimedEffect) {}
        fun recalculateEffect(effect: TimedEffect): TimedEffect? = null
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false
        fun incrementTimelineCount(topIncrement: Boolean) {}
        fun onActionStarted(action: TimelineAction) {}

        val minRangeDurationMs: Long get() = 0L
        val minEffectDurationMs: Long get() = 0L

        val supportsScale: Boolean get() = false
        val supportsTimePointers: Boolean get() = false
        val supportsTimelineCountIncrement: Boolean get() = false
    }

    /**
     * MOVE_THRESHOLD is the horizontal travel in pixels from the down point before a move counts
     * as a scroll. SCALE_THRESHOLD is the smallest pinch change that is applied.
     * TIMELINE_SCALE_RANGE bounds the zoom factor sent to the video strip.
     */
    companion object {
        const val MOVE_THRESHOLD = 10
        private const val SCALE_THRESHOLD = 0.005
        private val TIMELINE_SCALE_RANGE: ClosedFloatingPointRange<Float> = 0.1f..5f

        /**
         * lastVideoPos, which feeds the current-time label, only changes when the new position
         * differs from it by more than this many milliseconds.
         */
        private const val FORMATTED_DURATION_STEP_MS = 100
        private const val APPROXIMATE_WIDTH_MULTIPLIER = 1.5f
        private const val DEFAULT_SCROLL_SPEED_MULTIPLIER: Float = 1.3f
    }

    /**
     * Multiplies fling velocity; read from the layout attribute, or 1.3 when the attribute is
     * absent.
     */
    private val scrollSpeedMultiplier: Float
    var actionCallback: ActionCallback? = null
    private val scroller: Scroller
    private lateinit var detector: GestureDetector
    /**
     * startPosition is half the view width, the screen x where the playhead sits. currentPosition
     * is the scroll offset in pixels, kept within 0..getMaxPosition(). lastVideoPos is the
     * throttled playhead time in ms shown in the current-time label.
     */
    private var startPosition = 0
    private var currentPosition = 0
    private var lastVideoPos = 0L
    /**
     * False while a fling or animated shift is in flight, so dispatchDraw can send exactly one
     * final non-user position report when it ends.
     */
    private var isScrollerIdle: Boolean
    private var previousPositionX = 0f
    private var initialPositionX = 0f
    /**
     * isScrolling is set by finger drags and blocks setPlayerPosition. isScaleGestureWasInProgress
     * lets the first pointer-up after a pinch reset the drag anchor.
     */
    private var isScrolling = false
    private var isScaleGestureWasInProgress = false
    private val scaleDetector: ScaleGestureDetector

    /**
     * Multiplying a time in ms by this value gives pixels, and dividing pixels by it gives ms.
     * Each assignment reports width divided by the new value, the span in ms that fits the view
     * width. For example, a width of 1080 px and a value of 0.1 report 10800 ms.
     */
    private var timeMsPerPixel : Double  by Delegates.observable(0.0) { _, _, newValue ->
        actionCallback?.onTimelineDurationPrepared((width/newValue).roundToLong())
    }

    /**
     * Time between neighbouring labels in the duration row, in ms.
     */
    private val durationForDividers : Int

    private val videoVolumeStartMargin: Int

    /**
     * Constant gate for the add-video button; setSupportsGallery can hide the button but cannot
     * show it unless this is true.
     */
    private val supportAddButton: Boolean = true

    val binding: NewViewMediaTimelineContainerBinding

    /**
     * SINGLE shows the single-effect view and removes the effect track container from layout,
     * MULTI does the opposite; dispatchDraw invalidates only the view that matches the mode.
     */
    var mode: TimelineMode = TimelineMode.MULTI
        set(value) {
            field = value
            val isSingle = value == TimelineMode.SINGLE
            binding.timelineSingleTimelineView.visibility = if (isSingle) VISIBLE else GONE
            binding.timelineEffectContainerView.visibility = if (isSingle) GONE else VISIBLE
            requestLayout()
        }

    /**
     * When false, both touch entry points consume every event, so neither the children nor the
     * scroll logic react.
     */
    var isEnabledTouch = true

    var shouldSetThumbsParamsDirectly: Boolean
        get() = binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly
        set(value) {
            binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly = value
        }

    /**
     * The binding is inflated straight into this layout. Layout direction is forced to LTR because
     * all position math assumes x grows with time.
     */
    init {
        val inflater = LayoutInflater.from(context)
        durationForDividers = 2 * 1000  // 2 second
        binding = NewViewMediaTimelineContainerBinding.inflate(inflater, this)
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        scroller = Scroller(context, DecelerateInterpolator())
        isScrollerIdle = true
        // previousActionScale carries the zoom reached by earlier pinches, so each new pinch
        // multiplies onto it rather than restarting from 1.
        scaleDetector = ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {
            private var previousActionScale = 1f
            private var previousStepScale = 1f
            private var currentScale = 1f

            override fun onStart() {
                binding.timelineVideoTimelineView.onScaleStarted()
                actionCallback?.onActionStarted(TimelineAction.SCALE)
            }

            // Steps smaller than SCALE_THRESHOLD are dropped to limit rescaling. For example, a
            // stored zoom of 2 and a gesture scale of 3 give 6, which is clamped to 5.
            override fun onScale(scale: Float) {
                if (abs(scale - previousStepScale) > SCALE_THRESHOLD) {
                    currentScale = (previousActionScale * scale).coerceIn(TIMELINE_SCALE_RANGE)
                    binding.timelineVideoTimelineView.setScale(currentScale)
                    previousStepScale = scale
                }
            }

            // Stores the final clamped zoom as the base for the next pinch.
            override fun onEnd() {
                previousActionScale = currentScale
                binding.timelineVideoTimelineView.onScaleFinished()
            }

        })

        videoVolumeStartMargin =
            context.resources.getDimensionPixelSize(R.dimen.timeline_video_volume_outer_margin)
        // The typed array is recycled once the multiplier is read, as obtainStyledAttributes
        // requires.
        val typedArray =
            context.obtainStyledAttributes(attr, R.styleable.NewTimelineContainerView)
        scrollSpeedMultiplier = typedArray.getFloat(
            R.styleable.TimelineContainerView_timeline_scroll_speed_multiplier,
            DEFAULT_SCROLL_SPEED_MULTIPLIER
        )
        typedArray.recycle()

        // Must run after the scale detector and scroller exist, since the child callbacks and
        // gesture listener use them.
        initViews()
        initTouchListener()
    }

    /**
     * Rebuilds the label row, one label per durationForDividers step from 0 up to totalDuration
     * inclusive. For example, 7000 ms gives stepNumber 3, so labels read 0, 2, 4 and 6 s; with
     * msPerPixel 0.1 they are about 200 px apart.
     */
    private fun addTimeDividers(totalDuration: Long, msPerPixel: Double) {
        binding.durationsLayout.removeAllViews()
        val stepNumber = totalDuration / durationForDividers
        // Pixel distance between two neighbouring labels at the current zoom.
        val containerDuration = durationForDividers * msPerPixel
        val textPaint = TextPaint()
        textPaint.textSize = resources.getDimension(R.dimen.timeline_duration_text_size)
        var lineSize = 0
        var containerSize = 0
        (0..stepNumber).forEach {
            val timeTotal = durationForDividers * it
            val textWidth = textPaint.measureText(getFormattedDuration(timeTotal)).toInt()
            val textView = createTextView(
                context,
                context.resources.getColor(R.color.scorpion),
                getFormattedDuration(timeTotal)
            )
            // The first label's margin centres it on the screen centre, which is where position 0
            // is drawn. Later margins subtract the text width so each label ends one step further
            // along.
            val currentMargin = if (it == 0L) {
                resources.displayMetrics.widthPixels / 2 - textWidth / 2
            } else {
                (containerDuration - lineSize / 2 - textWidth).toInt()
            }
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = currentMargin
            lineSize = textView.width
            containerSize += textWidth + currentMargin
            binding.durationsLayout.addView(textView, layoutParams)
        }
        // The row width is set to the summed margins and text widths so the row is wide enough to
        // hold every label while dispatchDraw shifts it.
        binding.durationsLayout.layoutParams.width = containerSize
    }

    private fun createTextView(context: Context, color: Int, text: String?): TextView {
        val textView = TextView(context)
        textView.textSize = 13f
        textView.setTextColor(color)
        textView.text = text
        return textView
    }

    /**
     * Falls back to an empty string while no host callback is attached.
     */
    private fun getFormattedDuration(durationMs: Long) =
        actionCallback?.getFormattedDuration(durationMs) ?: ""

    /**
     * Right scroll limit in pixels, taken from the video strip's image area.
     */
    private fun getMaxPosition(): Int = binding.timelineVideoTimelineView.imageAreaRange

    /**
     * Converts ms to pixels; for example, 5000 ms at 0.1 gives 500 px.
     */
    private fun getPositionFromTime(positionMs: Int): Int {
        return (positionMs * timeMsPerPixel).roundToInt()
    }

    private fun initTouchListener() {
        val onGestureListener = object : OnGestureListenerWrapper() {
            // Velocity is negated because a swipe to the left must move the timeline forward. The
            // X bounds 0..getMaxPosition() keep the fling in range, and dispatchDraw clamps it
            // again.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                scroller.fling(
                    currentPosition,
                    0,
                    -((velocityX * scrollSpeedMultiplier).roundToInt()),
                    0,
                    0,
                    getMaxPosition(),
                    0,
                    10
                )
                // Marking the scroller busy blocks setPlayerPosition and makes dispatchDraw send a
                // final report when the fling stops.
                isScrollerIdle = false
                invalidate()
                return true
            }
        }

        detector = GestureDetector(context, onGestureListener)
    }

    private fun initViews() {
        // Bridges the video strip to this container. The strip reads the shared positions, asks
        // for animated shifts and reports zoom changes, and its other events go on to the host
        // callback.
        binding.timelineVideoTimelineView.actionCallback = object : EditingTimelineVideoContainerView.ActionCallback {
            override val startPosition: Int get() = this@TimelineContainerV2View.startPosition
            override val currentPosition: Int get() = this@TimelineContainerV2View.currentPosition

            override fun onLoadThumbs(thumbParams: ThumbParams) {
                actionCallback?.onLoadThumbs(thumbParams)
            }

            // Keeps the fractional part of the position shift between scale steps
            private var positionOffsetRemainder = 0.0

            // Keeps the same moment under the playhead when the zoom changes by scaling the
            // position by the new-to-old factor ratio. For example, position 300 with the factor
            // going from 0.1 to 0.15 gives an offset of 150, so 3000 ms stays centred at 450 px.
            // The integer part of the offset is applied now and the fractional part is carried to
            // the next call.
            override fun onTimeValueCalculated(msPerPixel: Double) {
                var offsetValue = 0
                // On the first report there is no old factor to compare against, so the position
                // is left unchanged, which also avoids dividing by zero.
                if (timeMsPerPixel != 0.0) {
                    val actualOffset =
                        positionOffsetRemainder + (currentPosition * ((msPerPixel / timeMsPerPixel) - 1))
                    offsetValue = actualOffset.toInt()
                    positionOffsetRemainder = actualOffset - offsetValue
                }

                // Assigned only after the offset is computed, because that computation needs the
                // old value; the assignment also triggers the duration report to the host.
                timeMsPerPixel = msPerPixel
                addTimeDividers(binding.timelineVideoTimelineView.totalDuration, timeMsPerPixel)
                // The effect tracks need the same factor so their pixel extents match the video
                // strip.
                binding.timelineEffectContainerView.timeMsPerPixel = msPerPixel
                this@TimelineContainerV2View.currentPosition += offsetValue
                invalidate()
            }

            // Replaces any running fling with a Scroller animation of offset pixels from the
            // current position; dispatchDraw applies it frame by frame.
            override fun changePosition(offset: Int) {
                scroller.forceFinished(true)
                scroller.startScroll(currentPosition, 0, offset, 0)
                isScrollerIdle = false
                invalidate()
            }

            override fun onTransitionIconClicked(transitionData: TransitionData) {
                actionCallback?.onTransitionClicked(transitionData)
            }

            override fun onVideoRangeClicked(range: VideoRecordRange?) {
                this@TimelineContainerV2View.actionCallback?.onVideoRangeClicked(range)
            }

            override fun onVideoRangeLongClicked(range: VideoRecordRange) {
                actionCallback?.onVideoRangeLongClicked(range)
            }

            // Labels are rebuilt because a changed range can change the total duration.
            override fun onVideoRangeChanged(range: VideoRecordRange) {
                actionCallback?.onVideoRangeChanged(range)
                addTimeDividers(binding.timelineVideoTimelineView.totalDuration, timeMsPerPixel)
            }

            override val minRangeDurationMs: Long get() = this@TimelineContainerV2View.actionCallback?.minRangeDurationMs ?: 0L
            override fun getFormattedDuration(durationMs: Long): String = this@TimelineContainerV2View.actionCallback?.getFormattedDuration(durationMs) ?: ""
            // A ratio of 1.25 is used while no host callback is attached.
            override val aspectRatio: Float get() = this@TimelineContainerV2View.actionCallback?.aspectRatio ?: 1.25f

            override fun onDragActionStarted() {
                this@TimelineContainerV2View.actionCallback?.onActionStarted(TimelineAction.VIDEO_DRAG)
            }
        }
        // Effect tracks may not be dragged past the timeline bounds, and an effect is selected
        // after it is dragged.
        binding.timelineEffectContainerView.moveEffectsOverLimitsIsAvailable = false
        binding.timelineEffectContainerView.selectAfterDrag = true
        binding.timelineEffectContainerView.actionCallback = object : TimelineEffectsContainerView.ActionCallback {
            override val startPosition: Int get() = this@TimelineContainerV2View.startPosition
            override val currentPosition: Int get() = this@TimelineContainerV2View.currentPosition
            override val maxPosition: Int get() = this@TimelineContainerV2View.getMaxPosition()

            override fun changeShadowVisibility(top: Boolean, bottom: Boolean) {
            }

            // Shifts the timeline in the same way as the video strip's changePosition above, so
            // dragging an effect near an edge and clicking a range scroll alike.
            override fun changePosition(offset: Int) {
                scroller.forceFinished(true)
                scroller.startScroll(currentPosition, 0, offset, 0)
                isScrollerIdle = false
                invalidate()
            }

            // Shows the extra-track indicators above or below the effect container.
            override fun changeIncrementCountShadowVisibility(top: Boolean, bottom: Boolean) {
                binding.timelineEffectContainerTopIncrementIndicatorView.isInvisible = !top
                binding.timelineEffectContainerBottomIncrementIndicatorView.isInvisible = !bottom
            }

            override fun switchEffectSelection(effect: TimedEffect?) {
                actionCallback?.changeEffectSelection(effect)
            }

            override val minEffectDurationMs: Long get() = this@TimelineContainerV2View.actionCallback?.minEffectDurationMs ?: 0L

            override fun onEffectChanged(effect: TimedEffect) {
                actionCallback?.onEffectChanged(effect)
            }

            override fun recalculateEffect(effect: TimedEffect): TimedEffect? = actionCallback?.recalculateEffect(effect)

            override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean =
                actionCallback?.shouldUpdateEffectViewImmediately(effect) ?: false

            override val supportsTimePointers: Boolean
                get() = this@TimelineContainerV2View.actionCallback?.supportsTimePointers ?: false

            override val supportsTimelineCountIncrement: Boolean
                get() = this@TimelineContainerV2View.actionCallback?.supportsTimelineCountIncrement ?: false

            override fun incrementTimelineCount(top: Boolean) {
                actionCallback?.incrementTimelineCount(top)
            }

            override fun onDragActionStarted() {
                this@TimelineContainerV2View.actionCallback?.onActionStarted(TimelineAction.EFFECT_DRAG)
            }
        }
        // The single-effect view only needs the shared offsets and the scroll limit.
        binding.timelineSingleTimelineView.actionCallback = object : TimelineSingleView.ActionCallback {
            override fun getStartPosition(): Int = this@TimelineContainerV2View.startPosition

            override fun getCurrentPosition(): Int = this@TimelineContainerV2View.currentPosition

            override fun getMaxPosition(): Int = this@TimelineContainerV2View.getMaxPosition()
        }
        binding.timelineAddVideo.isVisible = supportAddButton

        // Clicks on the add button and the bottom touch line are rate-limited by
        // setOneFirePerIntervalClickListener; a bottom line click reports a null range.
        binding.timelineAddVideo.setOneFirePerIntervalClickListener {
            actionCallback?.onAddVideoClicked()
        }

        binding.timelineContainerBottomTouchLine.setOneFirePerIntervalClickListener {
            actionCallback?.onVideoRangeClicked(null)
        }
    }

    /**
     * Converts the pixel position to ms and reports it to the host. The add-audio button is
     * refreshed before the zero-factor check, so it updates even before the first zoom report. For
     * example, 450 px at 0.15 gives 3000 ms.
     */
    private fun notifyPositionChanged(pauseVideo: Boolean, fromUser: Boolean) {
        binding.timelineEffectContainerView.invalidateAddAudioButton(currentPosition)
        if (timeMsPerPixel == 0.0) return
        val videoPos = (1.0 * currentPosition / timeMsPerPixel).roundToLong()

        // Throttles the label time: with lastVideoPos at 1000, a new value of 1080 leaves it
        // unchanged, while 1101 replaces it.
        if (abs(videoPos - lastVideoPos) > FORMATTED_DURATION_STEP_MS) {
            lastVideoPos = videoPos
        }
        // Requests another frame; while a fling runs, this keeps dispatchDraw advancing the
        // Scroller.
        invalidate()
        actionCallback?.onPositionChanged(videoPos, pauseVideo, fromUser)
    }

    /**
     * Called after new thumbnail metadata arrives; passes currentPosition to the formatter and
     * shows the result in the current-time label.
     */
    private fun setupWidthForTimelineCurrentPos() {
        binding.timelineContainerCurrentDuration.text = (
                getFormattedDuration(currentPosition.toLong())
                )
    }

    fun availableToAddNewSources(value: Boolean) {
        binding.timelineAddVideo.isActivated = value
    }

    /**
     * Drives scrolling on each frame. While the Scroller runs, the position is clamped and
     * reported as a user change; on the first frame after it stops, a single non-user report
     * follows. After that, the label row is offset and the children are invalidated so they redraw
     * at the new position.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (scroller.computeScrollOffset()) {
            currentPosition = min(max(scroller.currX, 0), getMaxPosition())
            notifyPositionChanged(true, true)
        } else {
            if (!isScrollerIdle) {
                isScrollerIdle = true
                notifyPositionChanged(true, false)
            }
        }
        // The label row moves left by the scroll offset, so label 0, which was placed at the
        // screen centre, slides under the playhead as time advances.
        binding.durationsLayout.x = -currentPosition.toFloat()
        binding.timelineVideoTimelineView.invalidate()
        binding.timelineContainerCurrentDuration.text = getFormattedDuration(lastVideoPos)
        when (mode) {
            TimelineMode.SINGLE -> binding.timelineSingleTimelineView.invalidate()
            TimelineMode.MULTI -> binding.timelineEffectContainerView.invalidate()
            else -> {}
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Always reports the event as handled, so this view keeps receiving the rest of a gesture even
     * when no child accepted ACTION_DOWN.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    /**
     * Stops a fling or shift at once without the final report from dispatchDraw, and reopens
     * setPlayerPosition.
     */
    fun forceFinishOfScroll() {
        scroller.forceFinished(true)
        isScrollerIdle = true
    }

    /**
     * Decides who handles a touch: disabled touch and active pinches are taken here. Otherwise,
     * the effect container and then the video strip are offered the event directly, and if either
     * takes it, nothing is intercepted. Only when neither takes it does a horizontal drag past
     * MOVE_THRESHOLD get intercepted for scrolling.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabledTouch) {
            return true
        }
        // The scale detector is fed only when the host enables scaling, so isInProgress stays
        // false otherwise.
        if (actionCallback?.supportsScale == true) {
            scaleDetector.onTouchEvent(event)
        }
        if (scaleDetector.isInProgress) {
            return true
        } else {
            var eventIntercepted = false
            if (binding.timelineEffectContainerView.onInterceptTouchEvent(event) ||
                binding.timelineEffectContainerView.onTouchEvent(event)
            ) {
                return false
            } else if (
                binding.timelineVideoTimelineView.onInterceptTouchEvent(event) ||
                binding.timelineVideoTimelineView.onTouchEvent(event)
            ) {
                return false
            }
            // Recorded even when the event is not intercepted, so the first intercepted move
            // measures its shift from here and does not jump.
            previousPositionX = event.x
            when (event.actionMasked) {
                // A new touch stops any fling, so the finger takes over the position.
                MotionEvent.ACTION_DOWN -> {
                    scroller.forceFinished(true)
                    isScrolling = false
                    initialPositionX = event.x
                }
                // Intercepting the up after a scroll keeps a child from treating the end of a drag
                // as a click.
                MotionEvent.ACTION_UP -> {
                    if (isScrolling) {
                        isScrolling = false
                        eventIntercepted = true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (abs(event.x - initialPositionX) > MOVE_THRESHOLD) {
                        isScrolling = true
                        eventIntercepted = true
                    }
                }
            }
            return eventIntercepted
        }
    }

    /**
     * The playhead sits at the horizontal centre; the children use this as the x where position 0
     * is drawn.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        startPosition = w / 2
    }

    /**
     * Handles scrolling after interception. Pinch events are consumed without moving the position,
     * moves shift it by the finger delta, and down, move, up and cancel each report the position
     * to the host.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabledTouch) {
            return true
        }
        if (actionCallback?.supportsScale == true) {
            scaleDetector.onTouchEvent(event)
        }
        if (scaleDetector.isInProgress) {
            isScaleGestureWasInProgress = true
            return true
        } else if (isScaleGestureWasInProgress && event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 2) {
            isScaleGestureWasInProgress = false
            previousPositionX = event.getX((event.actionIndex + 1) % 2)
            return true
        }
        // Fed every non-pinch event so it can detect flings on release.
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                notifyPositionChanged(true, true)
            }
            // Reported as non-user, marking the end of the user's change.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isScrolling = false
                notifyPositionChanged(true, false)
            }
            MotionEvent.ACTION_MOVE -> {
                isScrolling = true
                // Dragging right by 30 px moves the position back by 30 px, since content follows
                // the finger. The result is clamped to 0..getMaxPosition().
                val pos = currentPosition - (event.x - previousPositionX).roundToInt()
                currentPosition = min(max(pos, 0), getMaxPosition())
                notifyPositionChanged(true, true)
            }
        }
        // Updated after each event so every move measures only its own delta.
        previousPositionX = event.x
        return isScrolling
    }

    fun removeLastAppliedEffect() {
        binding.timelineSingleTimelineView.removeLastEffect()
    }

    fun setMaxVisibleTimelineCount(maxCount: Int) {
        binding.timelineEffectContainerView.maxVisibleTimelineCount = maxCount
    }

    /**
     * Player updates are ignored while a finger scroll, a fling or shift, or a video drag is
     * active, so playback does not fight the user. Otherwise, the ms value is converted to pixels
     * and capped at the right limit, and lastVideoPos takes the exact time without the throttle.
     */
    fun setPlayerPosition(position: Long) {
        if (!isScrolling && isScrollerIdle && !binding.timelineVideoTimelineView.isDragInProgress()) {
            currentPosition = min(getPositionFromTime(position.toInt()), getMaxPosition())
            lastVideoPos = position
            invalidate()
        }
    }

    fun setSelectedEffect(effect: TimedEffect?) {
        binding.timelineEffectContainerView.setSelectedEffect(effect)
    }

    fun setSelectedRange(range: VideoRecordRange?) {
        binding.timelineVideoTimelineView.setSelectedRange(range)
    }

    fun setSupportsGallery(value: Boolean) {
        binding.timelineAddVideo.isVisible = supportAddButton && value
    }

    fun setThumbs(data: Map<ParcelUuid, List<Bitmap>>) {
        binding.timelineVideoTimelineView.setThumbs(data)
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.timelineVideoTimelineView.setThumbsMeta(meta)
        setupWidthForTimelineCurrentPos()
    }

    fun setTimelineCount(timelineCount: Int) {
        binding.timelineEffectContainerView.timelineCount = timelineCount
    }

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        binding.timelineEffectContainerView.timelineViewProvider = provider
    }

    fun setVideoRanges(ranges: List<VideoRecordRange>, transitions: List<TransitionData> = listOf()) {
        binding.timelineVideoTimelineView.setVideoRanges(ranges, transitions)
    }

    /**
     * Both convert the effect's ms bounds to pixels before they reach the single-effect view.
     */
    fun startApplyingEffect(position: Int) {
        binding.timelineSingleTimelineView.startApplying(getPositionFromTime(position))
    }

    fun stopApplyingEffect(position: Int) {
        binding.timelineSingleTimelineView.stopApplying(getPositionFromTime(position))
    }

    fun submitEffectList(trackList: List<TimedEffect>) {
        binding.timelineEffectContainerView.setEffectsInfo(trackList)
    }

    fun supportsTransitions(support: Boolean) {
        binding.timelineVideoTimelineView.supportsTransitions(support)
    }

    /**
     * The total-time label is drawn in the normal colour when the duration can be exported and in
     * the warning colour when it cannot.
     */
    fun updateTotalDuration(duration: Long, durationIsValidToExport: Boolean) {
        binding.timelineContainerTotalDuration.apply {
            text = getFormattedDuration(duration)
            if (durationIsValidToExport) {
                setTextColor(resources.getColor(R.color.scorpion))
            } else {
                setTextColor(resources.getColor(R.color.torch_red))
            }
        }
    }
}
