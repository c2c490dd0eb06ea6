/*
 * Lays out a horizontal video editing timeline: one thumbnail strip per VideoRecordRange, placed
 * end to end, with optional transition icons where strips meet. A single factor, timeMsPerPixel,
 * turns each range's playback duration into strip width. setThumbsMeta derives its base value,
 * setScale multiplies it, and invalidateViewsInternal recomputes every child position from it.
 * While no drag is active, dispatchDraw shifts the whole container left by the host's current
 * position, so the host drives scrolling. A long press on a pointer starts a drag through
 * TimelineDragTouchListener that resizes the range, shifts neighbours and icons, and auto-scrolls
 * near the screen edges via a Scroller polled on the main Handler; on release the new play bounds
 * and a position change are reported through ActionCallback.
 */
package com.fenriro.sdk.veui.ui.editing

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
import androidx.core.content.ContextCompat
import androidx.core.view.children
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
import com.fenriro.sdk.veui.ui.widget.TransitionIconView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineDragTouchListener
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelinePointersView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoView
import com.fenriro.sdk.veui.ui.widget.timeline.VideoTimelineWrapperView
import com.fenriro.sdk.veui.ui.widget.timeline.getEffectDragMode
import com.fenriro.sdk.veui.ui.widget.timeline.setEffectDragMode
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sign

/**
 * Children are placed by setting their x and y directly, and the container measures itself at
 * least as wide as the screen.
 */
class EditingTimelineVideoContainerView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Host contract: the container reads aspect ratio, positions and the minimum range length from
     * it, and reports taps, range edits, thumbnail requests and scale changes back to it.
     */
    interface ActionCallback {
        val aspectRatio: Float
        /**
         * Used in dispatchDraw as the negated container x, so it acts as a pixel scroll offset.
         */
        val currentPosition: Int

        /**
         * Pixel offset of the first range's left edge; onMeasure also adds it to the measured
         * width.
         */
        val startPosition: Int

        /**
         * Receives the new factor after each setThumbsMeta or setScale.
         */
        fun onTimeValueCalculated(msPerPixel: Double)
        fun changePosition(offset: Int)
        fun onVideoRangeClicked(range: VideoRecordRange?)
        fun onVideoRangeLongClicked(range: VideoRecordRange)

        fun onVideoRangeChanged(range: VideoRecordRange)
        fun onDragActionStarted()
        fun getFormattedDuration(durationMs: Long): String
        fun onLoadThumbs(thumbParams: ThumbParams)
        fun onTransitionIconClicked(transitionData: TransitionData)
        val minRangeDurationMs: Long
    }

    /**
     * Thumbnail views use the host aspect ratio, falling back to 1.25 while no host is attached.
     */
    private var timelineVideoViewCallback = object : TimelineVideoView.ActionCallback {
        override fun getAspect(): Float = actionCallback?.aspectRatio ?: 1.25f
    }

    /**
     * Factor with no zoom, computed in setThumbsMeta so that the screen-scale duration spans
     * visibleAreaWidth; 0 until the first meta arrives.
     */
    private var defaultTimeMsPerPixel = 0.0
    /**
     * Current factor: a strip's width in pixels is this value times its playback duration in ms;
     * setScale sets it to a zoom multiple of the default.
     */
    private var timeMsPerPixel = 0.0
    /**
     * Factor in effect when thumbnails were last delivered; during a pinch, the current factor
     * divided by this one stretches the old thumbnails.
     */
    private var previousThumbsTimeMsPerPixel = 0.0
    /**
     * Last currentPosition applied in dispatchDraw; onEnd subtracts it to get how far the host
     * position must move.
     */
    private var previousPosition: Int = 0

    /**
     * Thumbnail width derived from imageHeight and the aspect ratio; while it is 0, onSizeChanged
     * has not yet done its one-time setup.
     */
    private var imageWidth: Int = 0
    private var supportsTransitions = false

    /**
     * Kept in timeline order: each view's x is the sum of the widths of the ranges before it.
     */
    private var videoRanges: List<Pair<VideoRecordRange, TimelinePointersView>> = emptyList()
    private var transitions: List<Pair<TransitionData, TransitionIconView>> = emptyList()

    /**
     * Raises the tapped view above its siblings at once; views without a range tag are not
     * reported.
     */
    private val onRangeClickCallback: (View) -> Unit = { view ->
        view.elevation = CHILD_MAX_ELEVATION
        view.videoRange?.let {
            actionCallback?.onVideoRangeClicked(it)
        }
    }

    /**
     * A view with no drag mode gets EFFECT. Any other mode already on the view starts a resize
     * drag from a zeroed scroll position; otherwise the press is reported as a long click.
     * Returning false leaves the event unconsumed.
     */
    private val onRangeLongClickListener = View.OnLongClickListener { view ->
        val range = view.videoRange ?: return@OnLongClickListener false

        view.setEffectDragMode(view.getEffectDragMode() ?: TimelineEffectsContainerView.DragMode.EFFECT)

        if (view.getEffectDragMode() != TimelineEffectsContainerView.DragMode.EFFECT) {
            previousScrollPosition = 0
            videoRangeDragTouchListener.startDrag(view)
        } else {
            actionCallback?.onVideoRangeLongClicked(range)
        }
        return@OnLongClickListener false
    }

    /**
     * Icons carry their TransitionData in the plain tag, set when they are created in
     * setVideoRanges.
     */
    private val onTransitionIconClickCallback: (View) -> Unit = { view ->
        val transition = view.tag as TransitionData
        actionCallback?.onTransitionIconClicked(transition)
    }

    /**
     * Taps reaching the container itself clear the selection by reporting a null range.
     */
    private val clickGestureDetector = ClickGestureDetector(
        object : ClickGestureDetector.ActionCallback {
            override fun onClick() {
                this@EditingTimelineVideoContainerView.actionCallback?.onVideoRangeClicked(null)
            }
        }
    )

    private val scroller = Scroller(context, DecelerateInterpolator())
    /**
     * True while no edge auto-scroll runs; in that state onLocation applies finger deltas
     * directly.
     */
    private var isScrollerIdle = true
    private var selectedVideoRange: VideoRecordRange? = null
    private val videoRangeDragTouchListener =
        TimelineDragTouchListener(VideoRangeDragTouchCallback())

    /**
     * Posted by invalidateView, so several updates in one frame collapse into a single relayout.
     */
    private val invalidateViewCallback = Runnable { invalidateViewsInternal() }

    private val scrollerHandler = Handler(Looper.getMainLooper())
    /**
     * Drives edge auto-scroll during a drag. Each tick turns the scroller's progress since the
     * last tick into a resize step, rounded away from zero to a multiple of 4 (a 5 px advance
     * becomes 8, −5 becomes −8). It then reposts itself every SCROLLER_UPDATE_DELAY_MS until the
     * scroll ends or the drag stops.
     */
    private val scrollerRunnable = object : Runnable {
        override fun run() {
            val isScrolling = scroller.computeScrollOffset()
            val dragView = videoRangeDragTouchListener.currentViewInDrag
            val scrollDx = scroller.currX - previousScrollPosition
            val scaledDx = scrollDx.scaleUp(4)

            if (isScrolling && dragView != null && scaledDx != 0) {
                val dx = updateViewSizeOnDrag(dragView, scaledDx)
                // A negative step moves every range and icon right by twice its size; a positive
                // one moves the whole container left by the step.
                if (dx < 0) {
                    videoRanges.forEach { (_, view) ->
                        view.x = view.x - dx * 2
                    }
                    transitions.forEach { (_, view) ->
                        view.x = view.x - dx * 2
                    }
                } else {
                    x = x - dx
                }

                previousScrollPosition = scroller.currX
                requestLayout()
                // Clearing queued callbacks first keeps at most one tick pending.
                scrollerHandler.removeCallbacksAndMessages(null)
                scrollerHandler.postDelayed(this, SCROLLER_UPDATE_DELAY_MS)
            } else {
                // Stopped, or no drag left: reset so the next auto-scroll starts from position 0.
                isScrollerIdle = true
                scroller.forceFinished(true)
                previousScrollPosition = 0
                scrollerHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * Percentage of the horizontal space to the left and to the right of the view,
     * which scroll trigger activates on drag by the user.
     * */
    private val scrollableAreaPercent: Float
    /**
     * Pixels added to the auto-scroll target on each throttled tick while the finger stays inside
     * an edge zone.
     */
    private val scrollInitialOffset: Int
    private val imageHeight: Int
    private val cornerRadius: Float
    private val rangeLeftPointerResId: Int
    private val rangeRightPointerResId: Int
    private val transitionIconBg: Int
    private val transitionIconViewSize: Int
    private val transitionIconImageSize: Int
    private val videoViewBgColor: Int

    /**
     * True from onScaleStarted until the next setThumbsMeta; onScaleFinished does not clear it.
     */
    private var shouldScaleVideoTimeline = false

    // region ================================== Public API ====================================
    var actionCallback: ActionCallback? = null
    /**
     * Scroller x already turned into resize steps; the next tick uses only the part beyond it.
     */
    private var previousScrollPosition = 0
    /**
     * Changing it schedules a relayout, which then applies rotation and play-from offset to the
     * thumbnails.
     */
    var shouldSetThumbsParamsDirectly = false
        set(value) {
            field = value
            invalidateView()
        }
    /**
     * Set in onMeasure to the smaller of measured width and screen width.
     */
    private var visibleAreaWidth: Int = 0

    init {
        // Each attribute falls back to a library default when absent.
        val array = context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView)
        // 0.1 makes the outer 10% of the visible width on each side an auto-scroll zone; coercion
        // keeps the zones within the view.
        scrollableAreaPercent =
            array.getFloat(R.styleable.TimelineContainerView_timeline_scrollable_area_percent, 0.1f)
                .coerceIn(0.0f, 1.0f)
        scrollInitialOffset =
            array.getDimensionPixelOffset(
                R.styleable.TimelineContainerView_timeline_scroll_initial_offset,
                context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance))
        imageHeight = array.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timeline_video_timeline_height,
            context.resources.getDimensionPixelSize(R.dimen.timeline_video_height)
        )
        cornerRadius =
            array.getDimension(R.styleable.TimelineContainerView_timeline_video_corner_radius, 0f)
        rangeLeftPointerResId = array.getResourceId(
            R.styleable.TimelineContainerView_timelineVideoRangeLeftPointer,
            R.drawable.ic_timeline_left_pointer
        )
        rangeRightPointerResId =
            array.getResourceId(
                R.styleable.TimelineContainerView_timelineVideoRangeRightPointer,
                R.drawable.ic_timeline_right_pointer
            )

        transitionIconBg = array.getResourceId(
            R.styleable.TimelineContainerView_timelineTransitionIconBg,
            R.drawable.bg_transition_icon
        )

        transitionIconViewSize = array.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timelineTransitionIconViewSize,
            context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_view_size)
        )

        transitionIconImageSize = array.getDimensionPixelSize(
            R.styleable.TimelineContainerView_timelineTransitionIconImageSize,
            context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_image_size)
        )

        videoViewBgColor =
            array.getColor(R.styleable.TimelineContainerView_timelineVideoViewBgColor, Color.WHITE)

        array.recycle()

        // The detector only observes; returning false lets normal child dispatch and clicks
        // continue.
        setOnTouchListener { _, event ->
            clickGestureDetector.onTouchEvent(event)
            return@setOnTouchListener false
        }
    }

    /**
     * Total strip width in pixels. The view being dragged contributes its live layout width, since
     * its duration is not updated until the drag ends.
     */
    val imageAreaRange: Int
        get() = videoRanges.sumOf { (range, view) ->
            val viewInDrag = videoRangeDragTouchListener.currentViewInDrag
            if (viewInDrag != null && view.id == viewInDrag.id) {
                view.getContentView().layoutParams.width
            } else {
                (timeMsPerPixel * range.providePlaybackDurationMs()).roundToInt()
            }
        }

    val totalDuration: Long
        get() = videoRanges.sumOf { it.first.providePlaybackDurationMs() }

    fun isDragInProgress(): Boolean = videoRangeDragTouchListener.currentViewInDrag != null

    /**
     * Must be set before setVideoRanges, which checks it before creating icons.
     */
    fun supportsTransitions(supports: Boolean) {
        supportsTransitions = supports
    }

    /**
     * Matches views to ranges by mediaId: views whose ids are gone are removed, matching views are
     * reused with the new range, and new ids get fresh views.
     */
    fun setVideoRanges(ranges: List<VideoRecordRange>, transitionData: List<TransitionData>) {
        val newMediaIds = ranges.map { it.mediaId }
        videoRanges
            .filter { !newMediaIds.contains(it.first.mediaId) }
            .forEach { removeView(it.second) }

        // New views get an x computed from the list as it was before this assignment; the posted
        // invalidation recomputes every position once the factor is known.
        videoRanges = ranges.map { range ->
            val existing = videoRanges.firstOrNull { it.first.mediaId == range.mediaId }
            if (existing != null) {
                existing.copy(first = range)
            } else {
                val view = createVideoRangeView(range)
                addView(view)
                range to view
            }
        }

        // Icons are rebuilt from scratch on every call. With transitions unsupported, old icons
        // stay in place and transitionData is ignored.
        if (supportsTransitions) {
            transitions.forEach { (_, view) ->
                removeView(view)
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
                    // Starts hidden; invalidateTransitionViews positions it and makes it visible.
                    setTransitionIconParams(data, false)
                }
                addView(view)
                data to view
            }
        }
        invalidateView()
    }

    fun setSelectedRange(range: VideoRecordRange?) {
        selectedVideoRange = range
        invalidateView()
    }

    /**
     * A range with no entry in the map gets an empty thumbnail list.
     */
    fun setThumbs(data: Map<ParcelUuid, List<Bitmap>>) {
        videoRanges.forEach { (range, view) ->
            val thumbs = data[range.mediaId]
            view.getContentView().setThumbs(thumbs ?: emptyList())
        }
    }

    /**
     * Waits for layout so visibleAreaWidth is measured. Example: a width of 1080 and a
     * screen-scale duration of 10 000 ms give a default of 0.108.
     */
    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        doOnLayout {
            val newDefaultTimeMsPerPixel = visibleAreaWidth.toDouble() /
                CoreTimeUtils.micro2milli(meta.durationScreenScaleMicroSec)
            val oldDefaultTimeMsPerPixel = defaultTimeMsPerPixel
            defaultTimeMsPerPixel = newDefaultTimeMsPerPixel
            // Keeps the zoom ratio: with an old default of 0.1, a current factor of 0.2 and a new
            // default of 0.108, the factor becomes 0.216.
            timeMsPerPixel = if (oldDefaultTimeMsPerPixel != 0.0) {
                timeMsPerPixel * (defaultTimeMsPerPixel / oldDefaultTimeMsPerPixel)
            } else {
                defaultTimeMsPerPixel
            }
            previousThumbsTimeMsPerPixel = timeMsPerPixel
            // New thumbnails match the new factor, so stretching stops.
            shouldScaleVideoTimeline = false
            actionCallback?.onTimeValueCalculated(timeMsPerPixel)
            invalidateViewsInternal()
        }
    }

    /**
     * Relayout runs immediately, not posted, so pinch steps show at once. Before any meta the
     * default is 0, the factor stays 0 and relayout is skipped.
     */
    fun setScale(scale: Float) {
        timeMsPerPixel = scale * defaultTimeMsPerPixel
        actionCallback?.onTimeValueCalculated(timeMsPerPixel)
        invalidateViewsInternal()
    }

    fun onScaleStarted() {
        shouldScaleVideoTimeline = true
    }

    /**
     * Requests thumbnails for the final zoom. The last ThumbParams entry is the same zoom ratio
     * that onSizeChanged sends.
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
     * Width is the rightmost child edge plus startPosition, never less than the screen width. For
     * example, an edge at 3000 with a start of 540 gives 3540. Height is at least imageHeight.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val resultHeight = MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast(imageHeight)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val startPosition = actionCallback?.startPosition ?: 0
        val childWidth = children.mapNotNull { ceil(it.measuredWidth + it.x).toInt() }.maxOrNull()
        val resultWidth =
            ((childWidth ?: MeasureSpec.getSize(widthMeasureSpec)) + startPosition).coerceAtLeast(screenWidth)
        setMeasuredDimension(resultWidth, resultHeight)
        visibleAreaWidth = min(resultWidth, screenWidth)
    }

    /**
     * The guard makes this setup run only once, on the first size change; later size changes only
     * return early.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (imageWidth != 0) return

        val aspectRatio = actionCallback?.aspectRatio ?: 1.25f
        val newImageWidth = (imageHeight * aspectRatio).roundToInt()
        imageWidth = newImageWidth
        // Zoom ratio, 1.0 before any meta has set the default.
        val scale = if (defaultTimeMsPerPixel != 0.0) timeMsPerPixel / defaultTimeMsPerPixel else 1.0
        val visibleAreaRatio = visibleAreaWidth.toDouble() / newImageWidth
        actionCallback?.onLoadThumbs(ThumbParams(newImageWidth, imageHeight, visibleAreaRatio, scale))

        // Centres each strip vertically.
        videoRanges.forEach { (_, view) ->
            view.y = (height.toFloat() - imageHeight) / 2
        }
    }

    /**
     * Outside a drag, each draw pulls the scroll offset from the host; during a drag, x is left to
     * the drag code.
     */
    public override fun dispatchDraw(canvas: Canvas) {
        if (videoRangeDragTouchListener.currentViewInDrag == null) {
            val currentPosition = actionCallback?.currentPosition ?: 0
            x = -currentPosition.toFloat()
            previousPosition = currentPosition
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Reports every stream as handled, so the container keeps getting the gesture even when no
     * child takes the down event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    /**
     * Never takes events from children; during a drag the superclass is still called, but its
     * result is ignored.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (videoRangeDragTouchListener.isDragInProgress) {
            super.onInterceptTouchEvent(event)
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = videoRangeDragTouchListener.isDragInProgress

    // endregion

    // region ========================== Private Helper Methods ============================

    private var View.videoRange: VideoRecordRange?
        get() = getTag(R.id.tag_video_range) as? VideoRecordRange
        set(value) {
            setTag(R.id.tag_video_range, value)
        }

    /**
     * Unwraps pointers view, then wrapper, down to the TimelineVideoView; any other view type
     * throws.
     */
    private fun View.getContentView(): TimelineVideoView = when (this) {
        is TimelinePointersView -> contentView.getContentView()
        is TimelineVideoView -> this
        is VideoTimelineWrapperView -> getVideoTimelineView()
        else -> throw IllegalArgumentException("Not found")
    }

    /**
     * Null for views that carry no time label.
     */
    private fun View.getTimeView(): TextView? = when (this) {
        is TimelinePointersView -> contentView.getTimeView()
        is TextView -> this
        is VideoTimelineWrapperView -> timeLabelText
        else -> null
    }

    /**
     * The strip's width comes from the current factor, which is 0 px before the first meta. The
     * strip is wrapped with a time label, a selectable foreground and pointer handles.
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

        val wrapperView = VideoTimelineWrapperView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight)
            addView(videoView)
            addTimeLabel()
            foreground = ContextCompat.getDrawable(context, R.drawable.bg_selectable_video_timeline)
        }
        return wrapToPointersView(wrapperView, range)
    }

    /**
     * Every range view shares the one drag touch listener and is centred vertically after its
     * first layout.
     */
    private fun wrapToPointersView(
        videoView: VideoTimelineWrapperView,
        range: VideoRecordRange
    ): TimelinePointersView {
        return TimelinePointersView(rangeLeftPointerResId, rangeRightPointerResId, videoView, context).apply {
            id = View.generateViewId()
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOneFirePerIntervalClickListener(ClickInterval.SHORT, onRangeClickCallback)
            setOnTouchListener(videoRangeDragTouchListener)
            setOnLongClickListener(onRangeLongClickListener)
            doOnLayout {
                y = (this@EditingTimelineVideoContainerView.height.toFloat() - imageHeight) / 2
            }
            setRangeViewParams(range)
        }
    }

    /**
     * Recomputes one range view from the current factor, selection and flags.
     */
    private fun View.setRangeViewParams(range: VideoRecordRange) {
        videoRange = range
        val startPosition = actionCallback?.startPosition ?: 0
        val previousRangesWidth = videoRanges
            .takeWhile { it.first.mediaId != range.mediaId }
            .sumOf { (timeMsPerPixel * it.first.providePlaybackDurationMs()).roundToInt() }

        val contentView = getContentView()
        contentView.updateLayoutParams<ViewGroup.LayoutParams> {
            width = (timeMsPerPixel * range.providePlaybackDurationMs()).roundToInt()
        }
        // Offset is in pixels: the factor times playFromMs.
        if (shouldSetThumbsParamsDirectly) {
            contentView.thumbsRotation = range.rotation
            contentView.offset = timeMsPerPixel * range.playFromMs
        }
        // During a pinch, old thumbnails are stretched: a factor that went from 0.1 to 0.15 gives
        // 1.5.
        contentView.imageScaleFactor =
            if (shouldScaleVideoTimeline) timeMsPerPixel / previousThumbsTimeMsPerPixel else 1.0

        // A range missing from the list sums every width and lands after all the others.
        x = startPosition.toFloat() + previousRangesWidth
        isSelected = range.mediaId == selectedVideoRange?.mediaId
        getTimeView()?.let { timeView ->
            timeView.text = actionCallback?.getFormattedDuration(range.providePlaybackDurationMs())
            // With transitions, only the selected range shows its duration label.
            if (supportsTransitions) {
                timeView.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }
        elevation = if (isSelected) CHILD_MAX_ELEVATION else CHILD_MIN_ELEVATION
    }

    // Places the icon centered on the left edge of the range the transition leads into
    private fun View.setTransitionIconParams(transitionData: TransitionData, visible: Boolean) {
        // If the right range is not found, only visibility changes.
        val rightRangeView = videoRanges
            .firstOrNull { it.second.videoRange?.mediaId == transitionData.rightRangeId }
            ?.second
        if (rightRangeView != null) {
            x = rightRangeView.x - width / 2
            y = rightRangeView.y + (rightRangeView.height - height) / 2
            isActivated = transitionData.isAvailable
        }
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Positions every icon and sets its elevation so overlapping icons stack in order.
     */
    private fun invalidateTransitionViews() {
        var maxElevation = TRANSITION_ICON_MAX_ELEVATION
        val minElevation = TRANSITION_ICON_MIN_ELEVATION
        // With no icons this divides by zero, but the loop below does not run.
        val step = (TRANSITION_ICON_MAX_ELEVATION - TRANSITION_ICON_MIN_ELEVATION) / transitions.size
        var previousIconViewCoordinates: ClosedRange<Float> = 0f..0f
        // Elevation only steps down. Each icon whose x lies inside the previous icon's span drops
        // by step, floored at 4, and later icons keep the lowered value. With 4 icons step is 1,
        // so a fully overlapping chain gets 8, 7, 6 and 5.
        transitions.forEach { (data, view) ->
            view.setTransitionIconParams(data, true)
            view.resolveTransitionElevation(previousIconViewCoordinates) { overlaps ->
                if (overlaps) {
                    maxElevation = max(maxElevation - step, minElevation)
                }
                maxElevation
            }
            previousIconViewCoordinates = view.x..(view.x + view.width)
        }
    }

    private fun View.resolveTransitionElevation(
        previousIconViewCoordinates: ClosedRange<Float>,
        provideElevation: (Boolean) -> Float
    ) {
        // Only the icon's left edge is tested against the previous span.
        elevation = provideElevation(previousIconViewCoordinates.contains(x))
    }

    // Rounds the value away from zero to the nearest multiple
    private fun Int.scaleUp(multiple: Int): Int {
        // Avoids a modulo by zero.
        if (multiple == 0) return this
        val remainder = abs(this) % multiple
        if (remainder == 0) return this
        return (abs(this) + multiple - remainder) * sign
    }

    /**
     * Resizes the dragged strip by delta pixels, updates its label, and moves related views. The
     * return value is the shift applied, which scrollerRunnable uses to move the container or the
     * children.
     */
    private fun updateViewSizeOnDrag(view: View, delta: Int): Int {
        val range = view.videoRange ?: error("Video range is null!")
        val contentView = view.getContentView()
        val previousWidth = contentView.layoutParams.width
        // For example, a minimum of 1000 ms at factor 0.1 gives 100 px.
        val minWidth = ((actionCallback?.minRangeDurationMs ?: 0L) * timeMsPerPixel).toInt()

        val newWidth = when (view.getEffectDragMode()) {
            // Moving the left pointer right (positive delta) shrinks the strip; it cannot grow
            // past the span from media start to playToMs.
            TimelineEffectsContainerView.DragMode.LEFT_POINTER -> {
                val maxWidth = (range.playToMs * timeMsPerPixel).toInt().coerceAtLeast(minWidth)
                (contentView.layoutParams.width + delta * -1).coerceIn(minWidth, maxWidth)
            }
            // Width is capped by the media remaining after playFromMs, but never below minWidth.
            TimelineEffectsContainerView.DragMode.RIGHT_POINTER -> {
                val maxWidth = ((range.durationMs - range.playFromMs) * timeMsPerPixel).toInt()
                (contentView.layoutParams.width + delta).coerceIn(minWidth, maxWidth.coerceAtLeast(minWidth))
            }
            else -> contentView.width
        }
        contentView.updateLayoutParams<ViewGroup.LayoutParams> {
            width = newWidth
        }

        // Converts back to ms for the label; truncation can lose a millisecond.
        val durationMs = (newWidth / timeMsPerPixel).toLong()
        view.getTimeView()?.text = actionCallback?.getFormattedDuration(durationMs)

        return when (view.getEffectDragMode()) {
            // Example: playToMs 5000 at factor 0.1 with minWidth 100 gives maxOffset 400. The
            // offset moves by delta within 0..400, and the view, the ranges before it and their
            // icons move by the actual change.
            TimelineEffectsContainerView.DragMode.LEFT_POINTER -> {
                val maxOffset = (range.playToMs * timeMsPerPixel).toInt().coerceAtLeast(minWidth) - minWidth
                val previousOffset = contentView.offset
                contentView.offset = contentView.offset + delta
                contentView.offset = contentView.offset.coerceIn(0.0, maxOffset.toDouble())
                val offsetDelta = (contentView.offset - previousOffset).toInt()
                val shift = offsetDelta.toFloat()
                view.x = view.x + shift

                videoRanges
                    .takeWhile { it.first.mediaId != range.mediaId }
                    .forEach { (_, rangeView) ->
                        rangeView.x = rangeView.x + shift
                    }
                // Icons up to and including the one leading into this range move with it; if no
                // icon leads into it, take(0) moves none.
                val transitionIndex = transitions.indexOfFirst { it.first.rightRangeId == range.mediaId }
                transitions.take(transitionIndex + 1).forEach { (_, iconView) ->
                    iconView.x = iconView.x + shift
                }
                offsetDelta
            }
            // Example: widthDelta 8 moves earlier ranges by 4, later ranges by 12, the container
            // by 2 and the dragged view by 4.
            TimelineEffectsContainerView.DragMode.RIGHT_POINTER -> {
                val widthDelta = newWidth - previousWidth

                videoRanges
                    .takeWhile { it.first.mediaId != range.mediaId }
                    .forEach { (_, rangeView) ->
                        rangeView.x = rangeView.x + widthDelta / 2f
                    }
                videoRanges
                    .takeLastWhile { it.first.mediaId != range.mediaId }
                    .forEach { (_, rangeView) ->
                        rangeView.x = rangeView.x + widthDelta * 3f / 2
                    }

                val transitionIndex = transitions.indexOfFirst { it.first.rightRangeId == range.mediaId }
                transitions.take(transitionIndex + 1).forEach { (_, iconView) ->
                    iconView.x = iconView.x + widthDelta / 2f
                }
                // Icons after the one leading into this range; if none leads into it, every icon
                // gets this shift.
                transitions
                    .takeLastWhile { it.first.rightRangeId != range.mediaId }
                    .forEach { (_, iconView) ->
                        iconView.x = iconView.x + widthDelta * 3f / 2
                    }

                val shift = widthDelta.toFloat()
                x = x + shift / 4f
                view.x = view.x + shift / 2f
                widthDelta
            }
            else -> 0
        }
    }

    /**
     * Turns finger movement from TimelineDragTouchListener into resizes, edge auto-scroll and the
     * final range report.
     */
    inner class VideoRangeDragTouchCallback :
        TimelineDragTouchListener.ActionCallback {

        /**
         * −1 marks that no location has been seen in the current drag.
         */
        private var previousX = -1f
        private var previousHorizontalScrollUpdateTime = -1L
        private var currentScrollOffset = 0

        override fun onStart(view: View) {
            view.elevation = CHILD_MAX_ELEVATION

            if (view is TimelinePointersView) {
                view.activateCurrentPointer(true)
            }

            actionCallback?.onDragActionStarted()
        }

        /**
         * The first location only sets the baseline, so its resize delta is 0.
         */
        override fun onLocation(view: View, dx: Float, dy: Float, x: Float, y: Float) {
            if (previousX == -1f) previousX = x

            performHorizontalScroll(x)

            if (isScrollerIdle) {
                updateViewSizeOnDrag(view, (x - previousX).roundToInt())
                previousX = x

                requestLayout()
            } else {
                // While auto-scroll runs, the finger delta is not applied and previousX stays put;
                // restarting the runnable lets it do the resizing.
                scrollerHandler.removeCallbacksAndMessages(null)
                scrollerHandler.post(scrollerRunnable)
            }
        }

        /**
         * Throttled to one update per HORIZONTAL_SCROLL_UPDATE_DELAY_MS. With a width of 1080 and
         * 10%, x above 972 scrolls right and x below 108 scrolls left.
         */
        private fun performHorizontalScroll(x: Float) {
            val currentTime = SystemClock.elapsedRealtime()
            if (currentTime - previousHorizontalScrollUpdateTime < HORIZONTAL_SCROLL_UPDATE_DELAY_MS) return

            val scrollToRight = x > visibleAreaWidth * (1f - scrollableAreaPercent)
            val scrollToLeft = x < visibleAreaWidth * scrollableAreaPercent
            currentScrollOffset = when {
                // Inside a zone, the target grows by scrollInitialOffset on each update unless the
                // finger moved back more than the threshold; outside both zones the target resets
                // to 0.
                scrollToRight && (x - previousX).let { it >= -AUTO_SCROLL_STOP_THRESHOLD } -> currentScrollOffset + scrollInitialOffset
                scrollToLeft && (x - previousX).let { it <= AUTO_SCROLL_STOP_THRESHOLD } -> currentScrollOffset - scrollInitialOffset
                else -> 0
            }

            if (currentScrollOffset - previousScrollPosition != 0) {
                scroller.forceFinished(true)
                // The whole accumulated target is passed as the distance, starting from the part
                // already consumed.
                scroller.startScroll(previousScrollPosition, 0, currentScrollOffset, 0)
                isScrollerIdle = false

                previousHorizontalScrollUpdateTime = currentTime
            }
        }

        /**
         * Reports the new play bounds, then asks the host to move the position to the edited edge,
         * measured from the first range.
         */
        override fun onEnd(view: View, fingerY: Float) {
            previousX = -1f
            if (view is TimelinePointersView) {
                view.activateCurrentPointer(false)
            }

            val range = getResultRange(view)
            actionCallback?.onVideoRangeChanged(range)

            val firstRangeX = videoRanges.firstOrNull()?.second?.x ?: 0f

            // Right pointer: the strip's right edge; left pointer: its left edge. Both are
            // relative to the first range and minus the last applied position.
            val delta = when (view.getEffectDragMode()) {
                TimelineEffectsContainerView.DragMode.RIGHT_POINTER -> {
                    (view.x + view.getContentView().layoutParams.width - firstRangeX - previousPosition)
                        .roundToInt()
                }
                TimelineEffectsContainerView.DragMode.LEFT_POINTER -> {
                    (view.x - firstRangeX - previousPosition).roundToInt()
                }
                else -> 0
            }
            actionCallback?.changePosition(delta)
        }

        /**
         * Example: an offset of 50 px and a width of 300 px at factor 0.1 give playFromMs 500 and
         * playToMs 3500.
         */
        private fun getResultRange(view: View): VideoRecordRange {
            val range = view.videoRange ?: error("Video range is null!")
            val contentView = view.getContentView()
            val startOffsetMs = (contentView.offset / timeMsPerPixel).roundToLong()
            val endOffsetMs =
                startOffsetMs + (contentView.layoutParams.width / timeMsPerPixel).roundToLong()

            return range.copy(
                playFromMs = startOffsetMs,
                playToMs = endOffsetMs
            )
        }
    }

    /**
     * Coalesces requests: removing the pending callback first leaves one relayout queued.
     */
    private fun invalidateView() {
        removeCallbacks(invalidateViewCallback)
        post(invalidateViewCallback)
    }

    private fun invalidateViewsInternal() {
        // Skipped until a factor exists, since every width would be 0.
        if (timeMsPerPixel == 0.0) return

        videoRanges.forEach { (range, view) ->
            view.setRangeViewParams(range)
        }
        if (supportsTransitions) {
            invalidateTransitionViews()
        }
    }

    // endregion

    companion object {
        /**
         * Pixels of backward finger movement tolerated before an edge auto-scroll stops growing.
         */
        private const val AUTO_SCROLL_STOP_THRESHOLD = 2

        /**
         * Interval at which scrollerRunnable reposts itself.
         */
        private const val SCROLLER_UPDATE_DELAY_MS = 10L
        /**
         * Minimum gap between auto-scroll target updates.
         */
        private const val HORIZONTAL_SCROLL_UPDATE_DELAY_MS = 30L

        private const val CHILD_MIN_ELEVATION = 2f
        private const val CHILD_MAX_ELEVATION = 10f

        private const val TRANSITION_ICON_MIN_ELEVATION = 4f
        private const val TRANSITION_ICON_MAX_ELEVATION = 8f
    }
}
