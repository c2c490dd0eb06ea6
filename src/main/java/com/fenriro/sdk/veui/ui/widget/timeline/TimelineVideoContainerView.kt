/*
 * Lays out one trimmable video strip per VideoRecordRange side by side on a horizontal timeline,
 * with optional transition icons between them. Pixel sizes come from timeMsPerPixel. setThumbsMeta
 * derives it from the visible width and the thumbnail meta, setScale multiplies it, and
 * invalidateViewsInternal then reapplies width, x, selection and label to every child. Dragging a
 * range pointer goes through VideoRangeDragTouchCallback into updateViewSizeOnDrag. Near the
 * screen edges, a Scroller loop on a main-thread handler keeps resizing and shifting the ranges or
 * the container itself. Results go out through ActionCallback, and dispatchDraw places the
 * container at the negated callback position whenever no drag is running.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import android.widget.TextView
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.gestures.ClickGestureDetector
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.ui.widget.TransitionIconView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode.EFFECT
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode.LEFT_POINTER
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode.RIGHT_POINTER
import androidx.core.view.children
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sign
import androidx.core.content.ContextCompat

/**
 * Direct children are TimelinePointersView range views and TransitionIconView icons positioned by
 * x and y, and the container's own x acts as the horizontal scroll.
 */
class TimelineVideoContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Supplies positions, aspect ratio, minimum duration and formatting, and receives every user
     * action; while it is null, positions fall back to 0 and the aspect to the default ratio.
     */
    var actionCallback: ActionCallback? = null
    /**
     * When true, setRangeViewParams also copies rotation and the playFrom pixel offset into each
     * strip; changing it schedules a posted re-layout pass.
     */
    var shouldSetThumbsParamsDirectly: Boolean = false
        set(value) {
            field = value
            invalidateView()
        }

    /**
     * Set by onScaleStarted and cleared by setThumbsMeta; while set, strips get imageScaleFactor =
     * timeMsPerPixel / previousThumbsTimeMsPerPixel, so existing thumbs stretch with the zoom
     * until new ones arrive.
     */
    private var shouldScaleVideoTimeline = false
    /**
     * Every created strip asks this object for its aspect, which always reflects the current
     * actionCallback.
     */
    private var timelineVideoViewCallback = object : TimelineVideoView.ActionCallback {
        override fun getAspect(): Float {
            return actionCallback?.aspectRatio ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO
        }
    }
    /**
     * List order is timeline order: a range's x is startPosition plus the summed widths of the
     * entries before it, and entries are matched by mediaId.
     */
    private var videoRanges: List<Pair<VideoRecordRange, TimelinePointersView>> = emptyList()
    /**
     * Each icon is placed over the left edge of the range whose mediaId equals the data's
     * rightRangeId.
     */
    private var transitions: List<Pair<TransitionData, TransitionIconView>> = emptyList()
    /**
     * Raises the clicked view above its neighbours before reporting its range; a view without a
     * range tag only gets the elevation change.
     */
    private val onRangeClickCallback: (View) -> Unit = { view ->
        view.elevation = CHILD_MAX_ELEVATION
        view.videoRange?.let { range ->
            actionCallback?.onVideoRangeClicked(range)
        }
    }
    
    /**
     * Every path returns false, so the long click is not reported as consumed.
     */
    private val onRangeLongClickListener: OnLongClickListener = OnLongClickListener { view ->
        val videoRange = view.videoRange ?: return@OnLongClickListener false

        // EFFECT is the default drag mode
        view.setEffectDragMode(when (view.getEffectDragMode()) {
            null -> EFFECT
            else -> view.getEffectDragMode()
        })

        // EFFECT mode only reports the range, while a pointer mode resets the scroller baseline
        // and starts a drag on this view, after which touches reach VideoRangeDragTouchCallback.
        when (view.getEffectDragMode()) {
            EFFECT -> {
                actionCallback?.onVideoRangeLongClicked(videoRange)
            }
            else -> {
                // Zeroed so the first scroller tick of this drag measures its delta from the
                // scroll origin.
                previousScrollPosition = 0
                videoRangeDragTouchListener.startDrag(view)
            }
        }
        false
    }

    /**
     * The tag is the TransitionData assigned in setVideoRanges.
     */
    private val onTransitionIconClickCallback: (View) -> Unit = { view ->
        val data = view.tag as TransitionData
        actionCallback?.onTransitionIconClicked(data)
    }

    /**
     * Taps that reach the container rather than a range report a null range.
     */
    private val clickGestureDetector = ClickGestureDetector(object : ClickGestureDetector.ActionCallback {
        override fun onClick() {
            actionCallback?.onVideoRangeClicked(null)
        }
    })

    /**
     * Fraction of the visible width at each edge that triggers auto-scroll, clamped to 0..1; with
     * 0.1 and 1080 px, the zones are x < 108 and x > 972.
     */
    private val scrollableAreaPercent: Float
    /**
     * Pixel amount added to the target scroll offset on each auto-scroll step.
     */
    private val scrollInitialOffset: Int
    /**
     * Multiplying a duration in ms by this gives pixels, and dividing pixels by it gives ms; at
     * 0.1 a 5000 ms range is 500 px wide. It stays 0 until setThumbsMeta, and re-layout is skipped
     * while it is 0.
     */
    private var timeMsPerPixel: Double = 0.0
    /**
     * Smaller of the measured width and the screen width, from onMeasure; used for the edge zones,
     * the base factor and thumb parameters.
     */
    private var visibleAreaWidth: Int = 0
    /**
     * Base factor computed in setThumbsMeta; setScale multiplies it by the zoom.
     */
    private var defaultTimeMsPerPixel: Double = 0.0
    private var supportsTransitions = false
    /**
     * Used only as a number generator: currX is read as an accumulating offset, and the view
     * itself is never scrolled by it.
     */
    private val scroller = Scroller(context, DecelerateInterpolator())
    /**
     * False while an auto-scroll animation runs; onLocation then hands resizing to
     * scrollerRunnable instead of applying finger deltas.
     */
    private var isScrollerIdle = true
    /**
     * Zero until the first onSizeChanged, which both computes it and uses it as a run-once guard
     * for the initial thumb request.
     */
    private var imageWidth: Int = 0
    internal val imageHeight: Int
    private val cornerRadius: Float
    private var selectedVideoRange: VideoRecordRange? = null
    private val rangeLeftPointerResId: Int
    private val rangeRightPointerResId: Int
    private val transitionIconBg: Int
    private val transitionIconViewSize: Int
    private val transitionIconImageSize: Int
    private val videoViewBgColor: Int
    /**
     * Callback position recorded by the last dispatchDraw outside a drag; onEnd subtracts it when
     * turning the pointer location into a distance.
     */
    private var previousPosition: Int = 0

    private val videoRangeDragTouchListener: TimelineDragTouchListener =
        TimelineDragTouchListener(VideoRangeDragTouchCallback())

    /**
     * Posted through invalidateView, so several requests in one frame collapse into a single pass.
     */
    private val invalidateViewCallback: Runnable = Runnable {
        invalidateViewsInternal()
    }

    private val scrollerHandler = Handler(Looper.getMainLooper())

    /**
     * Repeats every SCROLLER_UPDATE_DELAY_MS while the scroller is animating and a view is being
     * dragged, applying the scroller's movement as drag deltas.
     */
    private val scrollerRunnable = object : Runnable {
        override fun run() {
            val scrollerPositionComputed = scroller.computeScrollOffset()
            val view = videoRangeDragTouchListener.currentViewInDrag

            val scrollerDelta = scroller.currX - previousScrollPosition
            // The scroller delta is rounded away from zero to a multiple of 4 before being
            // applied.
            val scrollerDeltaPx = scrollerDelta.scaleUp(4)
            if (scrollerPositionComputed && view != null && scrollerDeltaPx != 0) {
                val step = updateViewSizeOnDrag(view, scrollerDeltaPx)
                // A negative step moves every range and icon right by twice the step size; any
                // other step moves the whole container left by the step.
                if (step < 0) {
                    videoRanges.forEach {
                        it.second.x -= step * 2
                    }
                    transitions.forEach {
                        it.second.x -= step * 2
                    }
                } else {
                    this@TimelineVideoContainerView.x -= step
                }
                // Stored so the next tick applies only the newly scrolled distance.
                previousScrollPosition = scroller.currX
                requestLayout()
                // Clears pending ticks first, so at most one loop runs at a time.
                scrollerHandler.removeCallbacksAndMessages(null)
                scrollerHandler.postDelayed(this, SCROLLER_UPDATE_DELAY_MS)
            } else {
                // Reached when the scroller has finished, no view is dragged or the delta is zero;
                // the loop stops and the scroll baseline returns to 0.
                isScrollerIdle = true
                scroller.forceFinished(true)
                previousScrollPosition = 0
                scrollerHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Last scroller currX already applied; performHorizontalScroll also uses it as the start of
     * the next scroll.
     */
    private var previousScrollPosition = 0
    /**
     * Value of timeMsPerPixel when thumbs were last measured; it is the denominator of the
     * temporary imageScaleFactor.
     */
    private var previousThumbsTimeMsPerPixel = 0.0

    init {
        // Every attribute falls back to a library dimension, drawable or color when it is absent
        // from the layout.
        context.obtainStyledAttributes(
            attr, R.styleable.TimelineContainerView
        ).apply {
            scrollableAreaPercent = getFloat(
                R.styleable.TimelineContainerView_timeline_scrollable_area_percent,
                0.1f
            ).coerceIn(0.0f, 1.0f)

            scrollInitialOffset = getDimensionPixelOffset(
                R.styleable.TimelineContainerView_timeline_scroll_initial_offset,
                context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance)
            )

            imageHeight = getDimensionPixelSize(
                R.styleable.TimelineContainerView_timeline_video_timeline_height,
                context.resources.getDimensionPixelSize(R.dimen.timeline_video_height)
            )

            cornerRadius = getDimension(
                R.styleable.TimelineContainerView_timeline_video_corner_radius,
                0f
            )

            rangeLeftPointerResId = getResourceId(
                R.styleable.TimelineContainerView_timelineVideoRangeLeftPointer,
                R.drawable.ic_timeline_left_pointer
            )

            rangeRightPointerResId = getResourceId(
                R.styleable.TimelineContainerView_timelineVideoRangeRightPointer,
                R.drawable.ic_timeline_right_pointer
            )

            transitionIconBg = getResourceId(
                R.styleable.TimelineContainerView_timelineTransitionIconBg,
                R.drawable.bg_transition_icon
            )

            transitionIconViewSize = getDimensionPixelSize(
                R.styleable.TimelineContainerView_timelineTransitionIconViewSize,
                context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_view_size)
            )

            transitionIconImageSize = getDimensionPixelSize(
                R.styleable.TimelineContainerView_timelineTransitionIconImageSize,
                context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_image_size)
            )

            videoViewBgColor = getColor(
                R.styleable.TimelineContainerView_timelineVideoViewBgColor,
                Color.WHITE
            )

            // The typed array must be recycled once all values are read.
            recycle()
        }

        // Every touch is fed to the click detector, but false is returned so normal touch handling
        // still runs.
        setOnTouchListener { _, event ->
            clickGestureDetector.onTouchEvent(event)
            false
        }
    }

    /**
     * Receives the drag lifecycle for a single range view from videoRangeDragTouchListener.
     */
    inner class VideoRangeDragTouchCallback : TimelineDragTouchListener.ActionCallback {
        /**
         * Target auto-scroll offset, grown by one scrollInitialOffset per throttled call while the
         * finger stays in an edge zone and reset to 0 otherwise.
         */
        private var currentScrollOffset: Int = 0
        /**
         * -1 marks that no location has been seen since the last onEnd.
         */
        private var previousX: Float = -1F
        /**
         * Time of the last started scroll; used to throttle new scrolls.
         */
        private var previousHorizontalScrollUpdateTime: Long = -1L

        override fun onStart(view: View) {
            view.elevation = CHILD_MAX_ELEVATION
            if (view is TimelinePointersView) {
                view.activateCurrentPointer(true)
            }
            actionCallback?.onDragActionStarted()
        }

        /**
         * The range is reported first, then the moved edge's distance from the first range's x,
         * minus the last recorded position, goes to changePosition.
         */
        override fun onEnd(view: View, fingerY: Float) {
            previousX = -1F

            if (view is TimelinePointersView) {
                view.activateCurrentPointer(false)
            }

            val range = getResultRange(view)
            actionCallback?.onVideoRangeChanged(range)

            val firstRangeX = videoRanges.getOrNull(0)?.second?.x ?: 0.0F
            val previous: Float = previousPosition.toFloat()
            // Worked example: first range x 0, view x 300, content width 200 and previousPosition
            // 100 give RIGHT_POINTER 400 and LEFT_POINTER 200; other modes give 0.
            val distance = when (view.getEffectDragMode()) {
                RIGHT_POINTER -> (view.x + view.getContentView().layoutParams.width - firstRangeX - previous).roundToInt()
                LEFT_POINTER -> (view.x - firstRangeX - previous).roundToInt()
                else -> 0
            }

            actionCallback?.changePosition(distance)
        }

        override fun onLocation(
            view: View,
            x: Float,
            y: Float,
            fingerX: Float,
            fingerY: Float
        ) {
            // The first location after a drag start sets the baseline, so the first finger delta
            // is 0.
            if (previousX == -1F) {
                previousX = fingerX
            }

            performHorizontalScroll(fingerX)

            // While idle, the finger delta resizes the view directly; otherwise the scroller loop
            // is restarted and previousX is left unchanged.
            if (isScrollerIdle) {
                updateViewSizeOnDrag(view, (fingerX - previousX).roundToInt())
                previousX = fingerX
                requestLayout()
            } else {
                scrollerHandler.removeCallbacksAndMessages(null)
                scrollerHandler.post(scrollerRunnable)
            }
        }

        private fun performHorizontalScroll(fingerX: Float) {
            val currentTime = SystemClock.elapsedRealtime()
            // Throttles scroll restarts to one per HORIZONTAL_SCROLL_UPDATE_DELAY_MS (30 ms).
            if ((currentTime - previousHorizontalScrollUpdateTime) < HORIZONTAL_SCROLL_UPDATE_DELAY_MS) return
            val inRightArea = fingerX > (1.0f - scrollableAreaPercent) * visibleAreaWidth
            val inLeftArea = fingerX < scrollableAreaPercent * visibleAreaWidth
            currentScrollOffset = when {
                // Keeps growing only while the finger does not move back toward the centre by more
                // than AUTO_SCROLL_STOP_THRESHOLD px; with an offset of 40, successive calls give
                // 40, 80, 120, and a zone exit gives 0.
                inRightArea && (fingerX - previousX >= -AUTO_SCROLL_STOP_THRESHOLD) -> currentScrollOffset + scrollInitialOffset
                inLeftArea && (fingerX - previousX <= AUTO_SCROLL_STOP_THRESHOLD) -> currentScrollOffset - scrollInitialOffset
                else -> 0
            }

            // The scroll starts at previousScrollPosition and travels currentScrollOffset pixels
            // along x; restarting cancels any running animation.
            if ((currentScrollOffset - previousScrollPosition) != 0) {
                scroller.run {
                    forceFinished(true)
                    startScroll(
                        previousScrollPosition,
                        0,
                        currentScrollOffset,
                        0
                    )
                }
                isScrollerIdle = false
                previousHorizontalScrollUpdateTime = currentTime
            }
        }

        /**
         * Converts pixels back to ms; with offset 200 px, width 500 px and factor 0.1 it gives
         * playFrom 2000 and playTo 7000. It throws if the view carries no range.
         */
        private fun getResultRange(view: View): VideoRecordRange {
            val range = view.videoRange ?: throw IllegalStateException("Video range is null!")
            val contentView = view.getContentView()
            val playFrom = (contentView.offset / timeMsPerPixel).roundToLong()
            val playTo = playFrom + (contentView.layoutParams.width / timeMsPerPixel).roundToLong()
            return range.copy(playFromMs = playFrom, playToMs = playTo)
        }
    }

    /**
     * Sums the pixel widths of all ranges, using the live layout width for the range being dragged
     * and a duration-based width for the others.
     */
    fun getImageAreaRange(): Int {
        return videoRanges.sumOf { rangeView ->
            val rangeViewInDrag = videoRangeDragTouchListener.currentViewInDrag
            if (rangeViewInDrag != null && rangeView.second.id == rangeViewInDrag.id) {
                rangeView.second.getContentView().layoutParams.width
            } else {
                (timeMsPerPixel * rangeView.first.providePlaybackDurationMs()).roundToInt()
            }
        }
    }

    fun isDragInProgress(): Boolean {
        return videoRangeDragTouchListener.currentViewInDrag != null
    }

    /**
     * Outside a drag, the container follows the callback by setting x to the negated position and
     * recording it. During a drag, x is left to the drag code.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (videoRangeDragTouchListener.currentViewInDrag == null) {
            val currentPosition = actionCallback?.currentPosition ?: 0
            x = -currentPosition.toFloat()
            previousPosition = currentPosition
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Always returns true so this view keeps receiving the rest of each gesture, whatever the
     * children do.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    /**
     * Never intercepts; the superclass is consulted only during a drag and its answer is ignored.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (videoRangeDragTouchListener.isDragInProgress) {
            super.onInterceptTouchEvent(event)
        }
        return false
    }

    /**
     * Touches are consumed only while a drag is in progress.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return videoRangeDragTouchListener.isDragInProgress
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is at least imageHeight; width is the furthest child right edge plus
        // startPosition, and at least the screen width.
        val resultHeight = MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast(imageHeight)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val startPosition = actionCallback?.startPosition ?: 0
        // Each right edge is measuredWidth + x rounded up: an edge at 900.4 gives 901, plus start
        // 200 gives 1101, which beats a 1080 screen, so visibleAreaWidth is 1080. With no
        // children, the spec width is used.
        val childWidth = children
            .mapNotNull { ceil(it.measuredWidth + it.x).toInt() }
            .maxOrNull()
        val resultWidth = ((childWidth ?: MeasureSpec.getSize(widthMeasureSpec)) + startPosition)
            .coerceAtLeast(screenWidth)
        setMeasuredDimension(resultWidth, resultHeight)
        visibleAreaWidth = min(resultWidth, screenWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only the first size change with imageWidth 0 continues, so thumbs are requested once
        // here.
        if (imageWidth != 0) return
        val aspectRatio = actionCallback?.aspectRatio ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO
        // With height 100 and aspect 0.5625, imageWidth is 56.
        imageWidth = (imageHeight * aspectRatio).roundToInt()
        // The scale is 1.0 before setThumbsMeta has set the base factor.
        val scale = if (defaultTimeMsPerPixel != 0.0) timeMsPerPixel / defaultTimeMsPerPixel else 1.0
        val visibleAreaScale = visibleAreaWidth.toDouble() / imageWidth
        actionCallback?.onLoadThumbs(ThumbParams(imageWidth, imageHeight, visibleAreaScale, scale))
        videoRanges.forEach {
            // Centres each range vertically in the container.
            it.second.y = (height.toFloat() - imageHeight) / 2
        }
    }

    /**
     * Thumbs are stretched through imageScaleFactor until setThumbsMeta clears this flag.
     */
    fun onScaleStarted() {
        shouldScaleVideoTimeline = true
    }

    /**
     * Requests thumbs for the current zoom, given as the current factor divided by the base one.
     */
    fun onScaleFinished() {
        actionCallback?.onLoadThumbs(
            ThumbParams(
                imageWidth,
                imageHeight,
                visibleAreaWidth.toDouble() / imageWidth,
                timeMsPerPixel / defaultTimeMsPerPixel
            )
        )
    }

    /**
     * The scale is relative to the base factor, so 2 doubles every width; the new factor is
     * reported and applied immediately.
     */
    fun setScale(scale: Float) {
        timeMsPerPixel = scale * defaultTimeMsPerPixel
        actionCallback?.onTimeValueCalculated(timeMsPerPixel)
        invalidateViewsInternal()
    }

    /**
     * Selection is compared by mediaId during the posted re-layout.
     */
    fun setSelectedRange(range: VideoRecordRange?) {
        selectedVideoRange = range
        invalidateView()
    }

    /**
     * Thumbs are looked up by mediaId; ranges without an entry get an empty list.
     */
    fun setThumbs(data: Map<ParcelUuid, List<Bitmap>>) {
        videoRanges.forEach { (range, view) ->
            val thumbs = data[range.mediaId]
            view.getContentView().setThumbs(thumbs ?: emptyList())
        }
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Deferred until layout so visibleAreaWidth is known.
        doOnLayout {
            // The base factor is the visible width over the screen-scale duration in ms, and the
            // current zoom is kept by multiplying the factor by the new base over the old base.
            // For example, width 1000 and 10000 ms give a base of 0.1; an old base of 0.05 with a
            // current 0.1 becomes 0.2.
            val newDefaultTimeMsPerPixel =
                visibleAreaWidth.toDouble() / CoreTimeUtils.micro2milli(meta.durationScreenScaleMicroSec)
            val previousDefaultTimeMsPerPixel = defaultTimeMsPerPixel
            defaultTimeMsPerPixel = newDefaultTimeMsPerPixel
            timeMsPerPixel = if (previousDefaultTimeMsPerPixel != 0.0) {
                timeMsPerPixel * (defaultTimeMsPerPixel / previousDefaultTimeMsPerPixel)
            } else {
                defaultTimeMsPerPixel
            }
            previousThumbsTimeMsPerPixel = timeMsPerPixel
            shouldScaleVideoTimeline = false
            actionCallback?.onTimeValueCalculated(timeMsPerPixel)
            invalidateViewsInternal()
        }
    }

    /**
     * Applies a new range collection: views of removed ranges are detached, existing ones are reused
     * and new ones are created. Transition icons are recreated when transitions are supported.
     */
    fun setVideoRanges(
        ranges: List<VideoRecordRange>,
        transitionData: List<TransitionData>
    ) {
        // Views whose mediaId is no longer present are detached first.
        val newMediaIds = ranges.map { it.mediaId }
        videoRanges
            .filter { it.first.mediaId !in newMediaIds }
            .forEach { removeView(it.second) }

        // An existing view with the same mediaId is kept and paired with the new range data;
        // otherwise a new view is built and added.
        videoRanges = ranges.map { range ->
            videoRanges.find { it.first.mediaId == range.mediaId }?.copy(first = range)
                ?: createVideoRangeView(range).let { view ->
                    addView(view)
                    range to view
                }
        }

        // Icons are always rebuilt from scratch when transitions are supported.
        if (supportsTransitions) {
            transitions.forEach {
                removeView(it.second)
            }
            transitions = transitionData.map { data ->
                val view = TransitionIconView(context).apply {
                    id = View.generateViewId()
                    tag = data
                    layoutParams = FrameLayout.LayoutParams(transitionIconViewSize, transitionIconViewSize)
                    background = ContextCompat.getDrawable(context, transitionIconBg)
                    setIconSize(transitionIconImageSize)
                    setIcon(data.effectProvider.iconRes)
                    setOneFirePerIntervalClickListener(ClickInterval.SHORT, onTransitionIconClickCallback)
                    // Created hidden; invalidateTransitionViews positions and shows them in the
                    // posted pass.
                    setTransitionIconParams(data, false)
                }
                addView(view)
                data to view
            }
        }

        invalidateView()
    }

    /**
     * Only read by later calls; icons are created on the next setVideoRanges.
     */
    fun supportsTransitions(supports: Boolean) {
        supportsTransitions = supports
    }

    /**
     * The range is stored in the view's tag under tag_video_range; a missing or foreign tag reads
     * as null.
     */
    private var View.videoRange: VideoRecordRange?
        get() = getTag(R.id.tag_video_range) as? VideoRecordRange
        set(value) {
            setTag(R.id.tag_video_range, value)
        }

    /**
     * Walks the nesting from the pointers view to the wrapper to the video strip; any other view
     * type throws.
     */
    private fun View.getContentView(): TimelineVideoView {
        return when (this) {
            is TimelinePointersView -> contentView.getContentView()
            is TimelineVideoView -> this
            is VideoTimelineWrapperView -> getVideoTimelineView()
            else -> throw IllegalArgumentException("Not found")
        }
    }

    /**
     * Same nesting walk as getContentView, but an unmatched view yields null instead of throwing.
     */
    private fun View.getTimeView(): TextView? {
        return when (this) {
            is TimelinePointersView -> contentView.getTimeView()
            is TextView -> this
            is VideoTimelineWrapperView -> timeLabelText
            else -> null
        }
    }

    /**
     * The strip width is duration × timeMsPerPixel, so it is 0 if the factor is not yet set; the
     * later re-layout corrects it.
     */
    private fun createVideoRangeView(range: VideoRecordRange): TimelinePointersView {
        val videoView = TimelineVideoView(context)
        videoView.id = View.generateViewId()
        videoView.layoutParams = ViewGroup.LayoutParams(
            (timeMsPerPixel * range.providePlaybackDurationMs()).roundToInt(),
            imageHeight
        )
        videoView.bgColor = videoViewBgColor
        videoView.cornerRadius = cornerRadius
        videoView.actionCallback = timelineVideoViewCallback

        val wrapperView = VideoTimelineWrapperView(context)
        wrapperView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight)
        wrapperView.addView(videoView)
        wrapperView.addTimeLabel()
        wrapperView.foreground = ContextCompat.getDrawable(wrapperView.context, R.drawable.bg_selectable_video_timeline)
        return wrapToPointersView(wrapperView, range)
    }

    private fun wrapToPointersView(
        videoView: VideoTimelineWrapperView,
        range: VideoRecordRange
    ): TimelinePointersView {
        // Pointer drawables come from the attributes, and the click, touch and long-click handlers
        // are wired here.
        return TimelinePointersView(rangeLeftPointerResId, rangeRightPointerResId, videoView, context).apply {
            id = View.generateViewId()
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOneFirePerIntervalClickListener(ClickInterval.SHORT, onRangeClickCallback)
            setOnTouchListener(videoRangeDragTouchListener)
            setOnLongClickListener(onRangeLongClickListener)
            // Centres the range vertically once the range view has been laid out.
            doOnLayout {
                y = (this@TimelineVideoContainerView.height.toFloat() -
                    this@TimelineVideoContainerView.imageHeight) / 2
            }
            setRangeViewParams(range)
        }
    }

    /**
     * Removing before posting keeps at most one pending pass.
     */
    private fun invalidateView() {
        removeCallbacks(invalidateViewCallback)
        post(invalidateViewCallback)
    }

    private fun invalidateViewsInternal() {
        // Nothing is laid out until setThumbsMeta has given a non-zero factor.
        if (timeMsPerPixel == 0.0) return
        videoRanges.forEach { (range, view) ->
            view.setRangeViewParams(range)
        }
        if (supportsTransitions) {
            invalidateTransitionViews()
        }
    }

    /**
     * Elevations go from 8 down toward 4 in steps of 4 / icon count. An icon whose left edge falls
     * within the previous icon's span drops one step, and others keep the current level; for 4
     * icons in a fully overlapping chain, that gives 8, 7, 6, 5.
     */
    private fun invalidateTransitionViews() {
        var maxElevation = TRANSITION_ICON_MAX_ELEVATION
        val minElevation = TRANSITION_ICON_MIN_ELEVATION
        val step = (maxElevation - minElevation) / transitions.size
        var previousIconViewCoordinates: ClosedRange<Float> = 0F..0F
        transitions.forEach { (data, iconView) ->
            iconView.setTransitionIconParams(data, true)
            // Overlapping icons get a lower elevation than the previous one
            iconView.resolveTransitionElevation(previousIconViewCoordinates) { overlaps ->
                if (overlaps) {
                    maxElevation = max(maxElevation - step, minElevation)
                }
                maxElevation
            }
            // The span recorded here is what the next icon is checked against.
            previousIconViewCoordinates = iconView.x..(iconView.x + iconView.width)
        }
    }

    private fun View.resolveTransitionElevation(
        previousIconViewCoordinates: ClosedRange<Float>,
        provideElevation: (Boolean) -> Float
    ) {
        // Overlap means this icon's left x lies within the previous icon's span.
        elevation = provideElevation(x in previousIconViewCoordinates)
    }

    private fun View.setRangeViewParams(range: VideoRecordRange) {
        videoRange = range
        val startPosition = actionCallback?.startPosition ?: 0
        // The offset is the summed widths of the ranges before this one; with start 100, earlier
        // durations of 3000 and 2000 ms and a factor of 0.1, x is 100 + 300 + 200 = 600.
        val offset = videoRanges
            .takeWhile { it.first.mediaId != range.mediaId }
            .sumOf { (timeMsPerPixel * it.first.providePlaybackDurationMs()).roundToInt() }

        val contentView = getContentView()
        contentView.updateLayoutParams {
            width = (timeMsPerPixel * range.providePlaybackDurationMs()).roundToInt()
        }
        if (shouldSetThumbsParamsDirectly) {
            contentView.thumbsRotation = range.rotation
            contentView.offset = timeMsPerPixel * range.playFromMs
        }
        // Outside a zoom gesture, the scale factor is 1.0.
        contentView.imageScaleFactor = if (shouldScaleVideoTimeline) {
            timeMsPerPixel / previousThumbsTimeMsPerPixel
        } else {
            1.0
        }

        x = startPosition.toFloat() + offset
        isSelected = range.mediaId == selectedVideoRange?.mediaId
        getTimeView()?.let { timeView ->
            timeView.text = actionCallback?.getFormattedDuration(range.providePlaybackDurationMs())
            // With transitions, only the selected range shows its duration label.
            if (supportsTransitions) {
                timeView.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }
        // Selected ranges are drawn above the others.
        elevation = if (isSelected) CHILD_MAX_ELEVATION else CHILD_MIN_ELEVATION
    }

    private fun View.setTransitionIconParams(transitionData: TransitionData, visible: Boolean) {
        // Centres the icon on the left edge of the range it leads into; without a matching range,
        // only visibility changes.
        val rangeView = videoRanges.find {
            it.second.videoRange?.mediaId == transitionData.rightRangeId
        }?.second
        if (rangeView != null) {
            x = rangeView.x - width / 2
            y = rangeView.y + (rangeView.height - height) / 2
            isActivated = transitionData.isAvailable
        }
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    // Rounds the absolute value up to the nearest multiple, keeping the sign
    private fun Int.scaleUp(multiple: Int): Int {
        // Example with a multiple of 4: 5 becomes 8, -3 becomes -4, and 8 stays 8.
        if (multiple == 0) return this
        val remainder = abs(this) % multiple
        if (remainder == 0) return this
        return (abs(this) + multiple - remainder) * this.sign
    }

    /**
     * Resizes the dragged range according to its drag mode and shifts the other ranges and
     * transition icons. Returns the applied shift in pixels.
     */
    private fun updateViewSizeOnDrag(view: View, delta: Int): Int {
        val videoRange = view.videoRange ?: throw IllegalStateException("Video range is null!")
        val contentView = view.getContentView()
        val initialWidth = contentView.layoutParams.width
        // Minimum width in pixels; 1000 ms at 0.1 gives 100 px.
        val minWidth = ((actionCallback?.minRangeDurationMs ?: 0L) * timeMsPerPixel).toInt()

        val newWidth = when (view.getEffectDragMode()) {
            // Dragging the left pointer right shrinks the strip, and the width is capped at
            // playToMs in pixels, e.g. 8000 ms gives 800.
            LEFT_POINTER -> {
                val maxWidth = (videoRange.playToMs * timeMsPerPixel).toInt().coerceAtLeast(minWidth)
                (contentView.layoutParams.width + delta * -1).coerceIn(minWidth, maxWidth)
            }
            // The right pointer may grow the strip up to the media remaining after playFrom.
            RIGHT_POINTER -> {
                val maxWidth = ((videoRange.durationMs - videoRange.playFromMs) * timeMsPerPixel).toInt()
                (contentView.layoutParams.width + delta).coerceIn(minWidth, maxWidth.coerceAtLeast(minWidth))
            }
            else -> contentView.width
        }
        contentView.updateLayoutParams {
            width = newWidth
        }

        // The label shows the live duration while dragging.
        val durationMs = (newWidth / timeMsPerPixel).toLong()
        view.getTimeView()?.text = actionCallback?.getFormattedDuration(durationMs)

        return when (view.getEffectDragMode()) {
            LEFT_POINTER -> {
                // The offset moves with the finger, clamped so at least minWidth remains before
                // playTo; the applied change moves this view, the earlier ranges and the icons up
                // to and including this range's icon.
                val maxOffset = (videoRange.playToMs * timeMsPerPixel).toInt().coerceAtLeast(minWidth) - minWidth
                val previousOffset = contentView.offset
                contentView.offset += delta
                contentView.offset = contentView.offset.coerceIn(0.0, maxOffset.toDouble())
                val offsetDelta = (contentView.offset - previousOffset).toInt()
                val shift = offsetDelta.toFloat()
                view.x += shift

                videoRanges
                    .takeWhile { it.first.mediaId != videoRange.mediaId }
                    .forEach { it.second.x += shift }

                val transitionIndex = transitions.indexOfFirst { it.first.rightRangeId == videoRange.mediaId }
                transitions
                    .take(transitionIndex + 1)
                    .forEach { it.second.x += shift }
                offsetDelta
            }
            RIGHT_POINTER -> {
                // The width change is split: earlier ranges and icons move by half of it, and
                // later ones move by one and a half times it.
                val widthDelta = newWidth - initialWidth

                videoRanges
                    .takeWhile { it.first.mediaId != videoRange.mediaId }
                    .forEach { it.second.x += widthDelta / 2F }
                videoRanges
                    .takeLastWhile { it.first.mediaId != videoRange.mediaId }
                    .forEach { it.second.x += widthDelta * 3F / 2 }

                val transitionIndex = transitions.indexOfFirst { it.first.rightRangeId == videoRange.mediaId }
                transitions
                    .take(transitionIndex + 1)
                    .forEach { it.second.x += widthDelta / 2F }
                transitions
                    .takeLastWhile { it.first.rightRangeId != videoRange.mediaId }
                    .forEach { it.second.x += widthDelta * 3F / 2 }

                // The container moves by a quarter of the change, and the dragged view moves by
                // half.
                x += widthDelta / 4F
                view.x += widthDelta / 2F
                widthDelta
            }
            else -> 0
        }
    }

    /**
     * Implemented by the host; properties are read on every layout and drag pass.
     */
    interface ActionCallback {
        fun changePosition(offset: Int)

        val aspectRatio: Float

        val currentPosition: Int

        fun getFormattedDuration(durationMs: Long): String

        val minRangeDurationMs: Long

        val startPosition: Int

        fun onDragActionStarted()

        fun onLoadThumbs(thumbParams: ThumbParams)

        fun onTimeValueCalculated(msPerPixel: Double)

        fun onTransitionIconClicked(transitionData: TransitionData)

        fun onVideoRangeChanged(range: VideoRecordRange)

        fun onVideoRangeClicked(range: VideoRecordRange?)

        fun onVideoRangeLongClicked(range: VideoRecordRange)
    }

    companion object {
        /**
         * Pixel tolerance for finger movement back toward the centre before auto-scroll stops.
         */
        private const val AUTO_SCROLL_STOP_THRESHOLD = 2
        private const val CHILD_MAX_ELEVATION = 10f
        private const val CHILD_MIN_ELEVATION = 2f
        private const val TRANSITION_ICON_MIN_ELEVATION: Float = 4f
        private const val TRANSITION_ICON_MAX_ELEVATION: Float = 8f
        private const val HORIZONTAL_SCROLL_UPDATE_DELAY_MS = 30L
        private const val SCROLLER_UPDATE_DELAY_MS = 10L
    }
}
