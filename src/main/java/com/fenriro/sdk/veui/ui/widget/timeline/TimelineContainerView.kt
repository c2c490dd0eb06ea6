/*
 * Scrollable video-editing timeline container built around one horizontal pixel offset,
 * currentPosition, which its child timeline views read on demand through the callback objects set
 * up in initViews. Drags, flings and animated scrolls change that offset; flings and animated
 * scrolls run on a Scroller that dispatchDraw polls each frame. Each change is converted to
 * milliseconds with timeMsPerPixel and reported through ActionCallback.onPositionChanged. Player
 * time flows the other way through setPlayerPosition, which is ignored while the user scrolls or
 * drags. No position is reported until the video child has delivered a scale through
 * onTimeValueCalculated.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.gestures.ScaleGestureDetector
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.ViewMediaTimelineContainerBinding
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.properties.Delegates

class TimelineContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Host-side hooks for the timeline. Default bodies let a host override only what it needs:
     * scaling, time pointers and timeline count increments are off, and minimum range and effect
     * durations are 0.
     */
    interface ActionCallback {
        fun getFormattedDuration(durationMs: Long): String
        fun getAspectRatio(): Float
        fun onLoadThumbs(thumbParams: ThumbParams)
        fun getSupportsScale(): Boolean = false
        fun getMinRangeDurationMs(): Long = 0L
        fun getMinEffectDurationMs(): Long = 0L
        fun getSupportsTimelineCountIncrement(): Boolean = false
        fun incrementTimelineCount(topIncrement: Boolean) {}
        fun getSupportsTimePointers(): Boolean = false
        fun onActionStarted(action: TimelineAction) {}
        fun onAddVideoClicked() {}
        fun onVideoRangeClicked(range: VideoRecordRange?) {}
        fun onVideoRangeLongClicked(range: VideoRecordRange) {}
        fun onVideoRangeChanged(range: VideoRecordRange) {}
        fun onTransitionClicked(data: TransitionData) {}
        fun onEffectChanged(effect: TimedEffect) {}
        fun changeEffectSelection(effect: TimedEffect?) {}
        fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {}
        fun onTimelineDurationChanged(durationMs: Long) {}

        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false

        fun recalculateEffect(effect: TimedEffect): TimedEffect? = null
    }

    companion object {
        /**
         * Minimum horizontal movement in pixels before a touch is treated as scrolling.
         */
        const val MOVE_THRESHOLD = 10
        /**
         * Smallest change in the gesture's scale factor that is passed on to the video timeline.
         * It stops tiny pinch jitter from rescaling on every event.
         */
        private const val SCALE_THRESHOLD = 0.005
        private const val DEFAULT_SCROLL_SPEED_MULTIPLIER = 1.3f
        private const val APPROXIMATE_WIDTH_MULTIPLIER = 1.5f
        /**
         * The current-duration label follows the real position only in jumps larger than this many
         * milliseconds; see notifyPositionChanged.
         */
        private const val FORMATTED_DURATION_STEP_MS = 100
        /**
         * Allowed zoom factors. The product of the previous gesture's end scale and the new
         * gesture's scale is clamped here, so 2.0 times 3.0 gives 5.0, not 6.0.
         */
        private val TIMELINE_SCALE_RANGE = 0.1f..5.0f
    }

    var actionCallback: ActionCallback? = null

    // VideoTimelineView state vars
    private var startPosition = 0
    /**
     * Scroll offset in pixels from the start of the timeline. Touch and scroller paths keep it
     * within 0..maxPosition; the children draw from it through their callbacks.
     */
    private var currentPosition = 0

    /**
     * Last x seen for the active touch. ACTION_MOVE measures its delta from this value.
     */
    private var previousPositionX: Float = 0F
    private var initialPositionX: Float = 0F
    private lateinit var detector: GestureDetector
    /**
     * Position in ms shown in the current-duration label. It is set exactly by setPlayerPosition,
     * but from scrolling only in steps; see notifyPositionChanged.
     */
    private var lastVideoPos: Long = 0L
    private var isScrolling = false
    /**
     * Set while a pinch runs, so the pointer-up that ends the pinch can re-anchor
     * previousPositionX instead of starting a jump.
     */
    private var isScaleGestureWasInProgress = false

    /**
     * SINGLE shows only the single-timeline view and MULTI only the effects container;
     * requestLayout lets the ConstraintLayout reflow around the hidden view.
     */
    var mode: TimelineMode = TimelineMode.MULTI
        set(value) {
            field = value
            val isSingleMode = value == TimelineMode.SINGLE
            binding.apply {
                timelineSingleTimelineView.isVisible = isSingleMode
                timelineEffectContainerView.isVisible = !isSingleMode
            }
            requestLayout()
        }

    var isEnabledTouch: Boolean = true

    private val scroller: Scroller =
        Scroller(context, DecelerateInterpolator())

    /**
     * False while a fling or an animated scroll from changePosition runs. dispatchDraw sets it
     * back once the scroller finishes, and setPlayerPosition ignores player updates until then.
     */
    private var isScrollerIdle: Boolean = true

    private val scaleDetector: ScaleGestureDetector =
        ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {
            // scale reached at the end of the previous gesture
            private var previousActionScale = 1.0f
            // Raw gesture scale at which the last accepted step was applied; used for the
            // SCALE_THRESHOLD comparison.
            private var previousStepScale = 1.0f
            private var currentScale = 1.0f

            override fun onEnd() {
                // Keeps the scale reached so the next pinch multiplies onto it rather than
                // starting again from 1.0.
                previousActionScale = currentScale
                binding.timelineVideoTimelineView.onScaleFinished()
            }

            override fun onScale(scale: Float) {
                // For example, with previousActionScale 1.5 and a raw scale of 1.2, currentScale
                // becomes 1.8, but only if the raw scale moved more than 0.005 since the last
                // accepted step.
                if (abs(scale - previousStepScale) > SCALE_THRESHOLD) {
                    currentScale = (previousActionScale * scale).coerceIn(TIMELINE_SCALE_RANGE)
                    binding.timelineVideoTimelineView.setScale(currentScale)
                    previousStepScale = scale
                }
            }

            override fun onStart() {
                binding.timelineVideoTimelineView.onScaleStarted()
                actionCallback?.onActionStarted(TimelineAction.SCALE)
            }
        })

    /**
     * Used as a factor, not a divisor: getPositionFromTime multiplies milliseconds by it to get
     * pixels, and notifyPositionChanged divides pixels by it to get milliseconds. On each
     * assignment the host is told width / value as the duration; with width 1080 and value 0.054
     * that is 20000 ms. The initial 0.0 is not reported, because the observer runs only on
     * assignment.
     */
    private var timeMsPerPixel by Delegates.observable(0.0) { _, _, newTimeValue ->
        actionCallback?.onTimelineDurationChanged((width / newTimeValue).roundToLong())
    }

    private val videoVolumeStartMargin: Int =
        context.resources.getDimensionPixelSize(R.dimen.timeline_video_volume_outer_margin)

    val binding = ViewMediaTimelineContainerBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    private val scrollSpeedMultiplier: Float
    private val supportAddButton: Boolean

    /**
     * Property initializers and this block run in declaration order, so binding is inflated before
     * initViews, and supportAddButton is read before initViews uses it for the add button's
     * visibility.
     */
    init {
        // the timeline is always laid out left to right
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        val styledAttrs =
            context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView)
        scrollSpeedMultiplier =
            styledAttrs.getFloat(R.styleable.TimelineContainerView_timeline_scroll_speed_multiplier,
                DEFAULT_SCROLL_SPEED_MULTIPLIER
            )
        supportAddButton =
            styledAttrs.getBoolean(R.styleable.TimelineContainerView_timeline_supports_add_new_video, false)
        // The TypedArray must be recycled after reading; both attribute values are already copied
        // into fields.
        styledAttrs.recycle()
        initViews()
        initTouchListener()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With touch disabled, the event is still consumed, so nothing underneath reacts to it.
        if (!isEnabledTouch) return true
        if (actionCallback?.getSupportsScale() == true) {
            scaleDetector.onTouchEvent(event)
        }
        // While a pinch runs, scrolling and fling detection are skipped, so two-finger movement
        // cannot also move the position.
        if (scaleDetector.isInProgress) {
            isScaleGestureWasInProgress = true
            return true
        }
        if (isScaleGestureWasInProgress && event.actionMasked == MotionEvent.ACTION_POINTER_UP
            && event.pointerCount == 2
        ) {
            isScaleGestureWasInProgress = false
            // With two pointers, (actionIndex + 1) % 2 is the index of the finger that stays down.
            // Anchoring on it keeps the next ACTION_MOVE from jumping by the distance between the
            // two fingers.
            previousPositionX = event.getX((event.actionIndex + 1) % 2)
            return true
        }

        detector.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Pauses playback as soon as a finger touches down, even before any movement.
                notifyPositionChanged(pauseVideo = true, fromUser = true)
            }

            MotionEvent.ACTION_MOVE -> {

                isScrolling = true

                val currentX = event.x
                val xDiff: Float = currentX - previousPositionX
                // Moving the finger right scrolls back in time. With currentPosition 200, previous
                // x 500 and current x 540, xDiff is 40 and the position becomes 160, clamped to
                // 0..maxPosition.
                currentPosition = min(max(currentPosition - xDiff.roundToInt(), 0), maxPosition)

                notifyPositionChanged(pauseVideo = true, fromUser = true)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isScrolling = false
                // fromUser is false here, so the host can tell that the drag has ended and this
                // position is final.
                notifyPositionChanged(pauseVideo = true, fromUser = false)
            }
        }

        previousPositionX = event.x

        // After ACTION_UP or ACTION_CANCEL this is false; after ACTION_MOVE it is true.
        return isScrolling
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabledTouch) return true

        if (actionCallback?.getSupportsScale() == true) {
            scaleDetector.onTouchEvent(event)
        }
        if (scaleDetector.isInProgress) {
            return true
        }

        // The child handlers are called directly, and the first one that claims the event ends the
        // check. In that case the event is left to the children and previousPositionX is not
        // updated.
        if (binding.timelineEffectContainerView.onInterceptTouchEvent(event) ||
            binding.timelineEffectContainerView.onTouchEvent(event) ||
            binding.timelineVideoTimelineView.onInterceptTouchEvent(event) ||
            binding.timelineVideoTimelineView.onTouchEvent(event)
        ) {
            return false
        }
        previousPositionX = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stop any running fling
                scroller.forceFinished(true)
                isScrolling = false
                initialPositionX = event.x
            }

            MotionEvent.ACTION_MOVE -> {
                // Intercepts only after the finger travels more than MOVE_THRESHOLD pixels from
                // where it went down, so taps and small jitters still reach the children.
                if (abs(event.x - initialPositionX) > MOVE_THRESHOLD) {
                    isScrolling = true
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
                if (isScrolling) {
                    isScrolling = false
                    // Taking the final ACTION_UP of a scroll keeps the children from seeing it as
                    // a click.
                    return true
                }
            }
        }

        return false
    }

    private fun initTouchListener() {
        val gestureListener = object : OnGestureListenerWrapper() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // The velocity is negated to match the drag direction, where moving right goes
                // back, and scaled by scrollSpeedMultiplier; a velocity of -1000 px/s with 1.3
                // flings forward at 1300 px/s. x is bounded to 0..maxPosition. dispatchDraw then
                // applies the scroller's positions frame by frame.
                scroller.fling(
                    currentPosition,
                    0,
                    -(velocityX * scrollSpeedMultiplier).roundToInt(),
                    0,
                    0,
                    maxPosition,
                    0,
                    10
                )
                isScrollerIdle = false
                updateViews()
                return true
            }
        }

        detector = GestureDetector(context, gestureListener)
    }

    /**
     * Connects each child to this container. The children read startPosition, currentPosition and
     * maxPosition through getters, so they always see live values, and their user actions are
     * forwarded to the host's ActionCallback.
     */
    private fun initViews() = with(binding) {
        timelineVideoTimelineView.actionCallback = object : TimelineVideoContainerView.ActionCallback {
            override val startPosition: Int get() = this@TimelineContainerView.startPosition

            override val currentPosition: Int get() = this@TimelineContainerView.currentPosition

            // Without a host callback, the default thumb aspect ratio from ThumbAspectProvider is
            // used.
            override val aspectRatio: Float get() = actionCallback?.getAspectRatio() ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO

            override fun onLoadThumbs(thumbParams: ThumbParams) {
                actionCallback?.onLoadThumbs(thumbParams)
            }

            override fun onTransitionIconClicked(transitionData: TransitionData) {
                actionCallback?.onTransitionClicked(transitionData)
            }

            override fun onVideoRangeLongClicked(range: VideoRecordRange) {
                actionCallback?.onVideoRangeLongClicked(range)
            }

            override fun onVideoRangeClicked(range: VideoRecordRange?) {
                actionCallback?.onVideoRangeClicked(range)
            }

            override fun onVideoRangeChanged(range: VideoRecordRange) {
                actionCallback?.onVideoRangeChanged(range)
            }

            override fun getFormattedDuration(durationMs: Long): String =
                actionCallback?.getFormattedDuration(durationMs) ?: ""

            override val minRangeDurationMs: Long get() = actionCallback?.getMinRangeDurationMs() ?: 0L

            // Any running fling is stopped first, so only one scroll animation drives the
            // scroller; the default-duration scroll is then played out by dispatchDraw.
            override fun changePosition(offset: Int) {
                scroller.forceFinished(true)
                scroller.startScroll(currentPosition, 0, offset, 0)
                isScrollerIdle = false

                updateViews()
            }

            override fun onDragActionStarted() {
                actionCallback?.onActionStarted(TimelineAction.VIDEO_DRAG)
            }

            /**
             * Even if timeMsPerPixel changes, the current position keeps pointing at the same time;
             * the fractional part of the offset is carried over to the next change.
             */
            private var positionOffsetRemainder = 0.0
            // The offset is chosen so that the pixel position keeps pointing at the same time. For
            // example, moving from 0.5 to 0.25 at position 101 gives an exact offset of -50.5;
            // toInt truncates toward zero, so the offset is -50 and -0.5 is carried as the
            // remainder. Before the first value (0.0) there is nothing to preserve, so the offset
            // is 0.
            override fun onTimeValueCalculated(msPerPixel: Double) {
                val positionOffset = if (timeMsPerPixel == 0.0) 0
                else {
                    val exactOffset =
                        positionOffsetRemainder + currentPosition * (msPerPixel / timeMsPerPixel - 1)
                    exactOffset.toInt().also {
                        positionOffsetRemainder = exactOffset - it
                    }
                }
                timeMsPerPixel = msPerPixel
                // The effects container gets the same scale, so effects stay aligned with the
                // video thumbnails.
                timelineEffectContainerView.setTimeMsPerPixel(msPerPixel)
                this@TimelineContainerView.currentPosition += positionOffset
                updateViews()
            }
        }

        timelineEffectContainerView.actionCallback = object : TimelineEffectsContainerView.ActionCallback {

            override val supportsTimePointers: Boolean get() =
                actionCallback?.getSupportsTimePointers() ?: false

            // Same mechanism as the video timeline's changePosition: cancel, then start an
            // animated scroll from the current offset.
            override fun changePosition(offset: Int) {
                scroller.forceFinished(true)
                scroller.startScroll(currentPosition, 0, offset, 0)
                isScrollerIdle = false
                updateViews()
            }

            override val currentPosition: Int get() = this@TimelineContainerView.currentPosition

            override val startPosition: Int get() = this@TimelineContainerView.startPosition

            override val maxPosition: Int get() = this@TimelineContainerView.maxPosition

            override fun incrementTimelineCount(topIncrement: Boolean) {
                actionCallback?.incrementTimelineCount(topIncrement)
            }

            override val supportsTimelineCountIncrement: Boolean get() =
                actionCallback?.getSupportsTimelineCountIncrement() ?: false

            // INVISIBLE rather than GONE keeps the space of the shadow views in the layout, so
            // toggling them does not reflow the container.
            override fun changeShadowVisibility(topVisible: Boolean, bottomVisible: Boolean) {
                timelineEffectContainerTopShadowView.visibility =
                    if (topVisible) View.VISIBLE else View.INVISIBLE
                timelineEffectContainerBottomShadowView.visibility =
                    if (bottomVisible) View.VISIBLE else View.INVISIBLE
            }

            override fun changeIncrementCountShadowVisibility(topVisible: Boolean, bottomVisible: Boolean) {
                timelineEffectContainerTopIncrementIndicatorView.visibility =
                    if (topVisible) View.VISIBLE else View.INVISIBLE
                timelineEffectContainerBottomIncrementIndicatorView.visibility =
                    if (bottomVisible) View.VISIBLE else View.INVISIBLE
            }

            override fun onDragActionStarted() {
                actionCallback?.onActionStarted(TimelineAction.EFFECT_DRAG)
            }

            override fun onEffectChanged(effect: TimedEffect) {
                actionCallback?.onEffectChanged(effect)
            }

            override fun switchEffectSelection(effect: TimedEffect?) {
                actionCallback?.changeEffectSelection(effect)
            }

            override val minEffectDurationMs: Long get() =
                actionCallback?.getMinEffectDurationMs() ?: 0L

            override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean =
                actionCallback?.shouldUpdateEffectViewImmediately(effect) ?: false

            override fun recalculateEffect(effect: TimedEffect): TimedEffect? =
                actionCallback?.recalculateEffect(effect)
        }
        timelineSingleTimelineView.actionCallback = object : TimelineSingleView.ActionCallback {
            override fun getStartPosition(): Int =
                this@TimelineContainerView.startPosition

            override fun getCurrentPosition(): Int =
                this@TimelineContainerView.currentPosition

            override fun getMaxPosition(): Int =
                this@TimelineContainerView.maxPosition
        }
        timelineAddVideo.visibility =
            if (supportAddButton) View.VISIBLE else View.GONE
        timelineAddVideo.setOneFirePerIntervalClickListener {
            actionCallback?.onAddVideoClicked()
        }
        // Tapping the strip at the bottom reports a video range click with a null range.
        timelineContainerBottomTouchLine.setOneFirePerIntervalClickListener {
            actionCallback?.onVideoRangeClicked(null)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Position 0 of the timeline sits at the horizontal centre of the view. The children and
        // the volume label use this as their origin.
        startPosition = w / 2
    }

    fun setVideoRanges(
        ranges: List<VideoRecordRange>,
        transitions: List<TransitionData> = emptyList()
    ) {
        binding.timelineVideoTimelineView.setVideoRanges(ranges, transitions)
    }

    fun setTimelineCount(count: Int) {
        binding.timelineEffectContainerView.timelineCount = count
    }

    fun setVideoVolumeString(volume: String) {
        binding.videoVolumeView.setVolumeText(volume)
    }

    fun showVideoVolume(show: Boolean) {
        binding.videoVolumeView.isVisible = show
    }

    /**
     * Measuring with spec 0 (UNSPECIFIED) gives the text's natural width. It is then widened by
     * 1.5, for example from 80 px to 120 px, so the label has room beyond the text it holds now.
     */
    private fun setupWidthForTimelineCurrentPos() {
        binding.apply {
            timelineContainerCurrentDuration.text = getFormattedDuration(lastVideoPos)
            timelineContainerCurrentDuration.measure(0, 0)

            timelineContainerCurrentDuration.layoutParams =
                timelineContainerCurrentDuration.layoutParams.apply {
                    width =
                        (timelineContainerCurrentDuration.measuredWidth * APPROXIMATE_WIDTH_MULTIPLIER).roundToInt()
                }
        }
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        binding.timelineEffectContainerView.maxVisibleTimelineCount = count
    }

    private fun getFormattedDuration(durationMs: Long): String {
        return actionCallback?.getFormattedDuration(durationMs) ?: ""
    }

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        binding.timelineEffectContainerView.timelineViewProvider = provider
    }

    fun removeLastAppliedEffect() {
        binding.timelineSingleTimelineView.removeLastEffect()
    }

    fun stopApplyingEffect(positionMs: Int) {
        binding.timelineSingleTimelineView.stopApplying(getPositionFromTime(positionMs))
    }

    fun startApplyingEffect(positionMs: Int) {
        binding.timelineSingleTimelineView.startApplying(getPositionFromTime(positionMs))
    }

    /**
     * Milliseconds times timeMsPerPixel give pixels; for example, 2000 ms at 0.05 gives 100 px.
     * Before a scale is known the result is 0.
     */
    private fun getPositionFromTime(time: Int): Int = (time * timeMsPerPixel).roundToInt()

    fun setSelectedRange(range: VideoRecordRange?) {
        binding.timelineVideoTimelineView.setSelectedRange(range)
    }

    fun setSelectedEffect(effect: TimedEffect?) {
        binding.timelineEffectContainerView.setSelectedEffect(effect)
    }

    fun availableToAddNewSources(available: Boolean) {
        binding.timelineAddVideo.isActivated = available
    }

    fun setThumbs(data: Map<ParcelUuid, List<Bitmap>>) {
        binding.timelineVideoTimelineView.setThumbs(data)
    }

    fun updateTotalDuration(durationMs: Long) {
        binding.timelineContainerTotalDuration.text = getFormattedDuration(durationMs)
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.timelineVideoTimelineView.setThumbsMeta(meta)
        // The current-duration label is sized here, after the thumbnail metadata arrives.
        setupWidthForTimelineCurrentPos()
    }

    fun getShouldSetThumbsParamsDirectly(): Boolean =
        binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly

    fun setShouldSetThumbsParamsDirectly(value: Boolean) {
        binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly = value
    }

    fun supportsTransitions(supports: Boolean) {
        binding.timelineVideoTimelineView.supportsTransitions(supports)
    }

    fun submitEffectList(trackList: List<TimedEffect>) {
        binding.timelineEffectContainerView.setEffectsInfo(trackList)
    }

    fun setSupportsGallery(supportsGallery: Boolean) {
        // The add button shows only when both the layout attribute and this flag allow it; either
        // one alone keeps it GONE.
        binding.timelineAddVideo.visibility =
            if (supportAddButton && supportsGallery) View.VISIBLE else View.GONE
    }

    fun forceFinishOfScroll() {
        scroller.forceFinished(true)
        // Unlike a new touch, this marks the scroller idle at once, so dispatchDraw sends no final
        // position notification for the cancelled scroll.
        isScrollerIdle = true
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Whatever the children or onTouchEvent return, the gesture is reported as handled, so the
        // parent keeps sending its later events to this view.
        super.dispatchTouchEvent(ev)
        return true
    }

    fun setPlayerPosition(positionMs: Long) {
        // Player updates are ignored while the user scrolls, a fling or animated scroll runs, or a
        // video range is being dragged. Otherwise the playhead would pull the position away from
        // the user's hand.
        if (isScrolling || !isScrollerIdle || binding.timelineVideoTimelineView.isDragInProgress()) {
            return
        }
        // Only the upper bound is clamped here. Unlike notifyPositionChanged, the label time is
        // copied exactly, with no 100 ms stepping, and the host is not notified back.
        currentPosition = min(getPositionFromTime(positionMs.toInt()), maxPosition)
        lastVideoPos = positionMs
        updateViews()
    }

    override fun dispatchDraw(canvas: Canvas) = with(binding) {
        // Scroll animation is driven from drawing. While the scroller still computes offsets, each
        // frame moves currentPosition and notifies with fromUser true; the first frame after it
        // finishes flips isScrollerIdle and sends one fromUser false notification.
        if (scroller.computeScrollOffset()) {
            // scrolling has not finished yet
            currentPosition = min(max(scroller.currX, 0), maxPosition)
            notifyPositionChanged(pauseVideo = true, fromUser = true)
        } else {
            if (!isScrollerIdle) {
                // scrolling has just finished, notify
                isScrollerIdle = true
                notifyPositionChanged(pauseVideo = true, fromUser = false)
            }
        }
        // Children are redrawn here rather than given new values, because they read
        // currentPosition through their callbacks while drawing.
        timelineVideoTimelineView.invalidate() //setting current position to timelineView
        timelineContainerCurrentDuration.text = getFormattedDuration(lastVideoPos)

        when (mode) {
            TimelineMode.MULTI -> timelineEffectContainerView.invalidate()
            TimelineMode.SINGLE -> timelineSingleTimelineView.invalidate()
            else -> Unit
        }
        // Placed before super.dispatchDraw, so the children draw with this frame's x.
        updateVideoVolumeViewPos()
        super.dispatchDraw(canvas)
    }

    private fun updateVideoVolumeViewPos() = with(binding) {
        // The volume label scrolls with the timeline's start. With width 1000 (startPosition 500),
        // currentPosition 200 and a margin of 16, its x is 316.
        videoVolumeView.x =
            (startPosition - currentPosition + videoVolumeStartMargin).toFloat()
    }

    private fun updateViews() {
        invalidate()
    }

    /**
     * Returns before the first scale is known, so no position is sent while timeMsPerPixel is 0.0
     * and the division would not be finite.
     */
    private fun notifyPositionChanged(pauseVideo: Boolean, fromUser: Boolean) {
        if (timeMsPerPixel == 0.0) {
            return // this means that no actual data about the video was provided yet
        }
        val currentVideoPos = (currentPosition / timeMsPerPixel).roundToLong()
        // the displayed position follows in steps of FORMATTED_DURATION_STEP_MS
        if (abs(currentVideoPos - lastVideoPos) > FORMATTED_DURATION_STEP_MS) {
            lastVideoPos = currentVideoPos
        }
        updateViews()
        actionCallback?.onPositionChanged(currentVideoPos, pauseVideo, fromUser)
    }

    /**
     * Largest scroll offset, read from the video timeline each time it is used, so it follows
     * range and scale changes.
     */
    private val maxPosition get() = binding.timelineVideoTimelineView.getImageAreaRange()

}
