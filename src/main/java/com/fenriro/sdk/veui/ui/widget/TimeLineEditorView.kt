/*
 * Stacks a seek bar over a thumbnails strip and an effects overlay, and converts between playback
 * positions and seek bar progress counted in pixels. Styled attributes set the thumb shape,
 * heights, overlay alpha and corner radius once, in init. setDuration waits for layout so it can
 * make the seek bar's max equal the measured width, and until then setProgressPosition yields
 * progress 0. User drags are turned back into positions and passed to actionCallback only while
 * the view is shown. Effect ranges are given to the helper as fractions of the duration, and the
 * helper keeps an undo history while the effects view just draws the list it is handed.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.widget.FrameLayout
import android.widget.SeekBar
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTimelineEditorBinding
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.TimelineEffectsViewHelper
import com.fenriro.sdk.veui.ext.deepCopy
import java.util.Stack
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

class TimeLineEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = ViewTimelineEditorBinding.inflate(LayoutInflater.from(context), this)
    private var timeEffectViewHelper: TimelineEffectsViewHelper = TimelineEffectsViewHelper()

    /**
     * Last playback position in duration units, set by setProgressPosition or by a user drag;
     * startEffect reads it.
     */
    private var position: Int = 0
    /**
     * Stays 0 until the inner step of setDuration runs after layout.
     */
    private var duration: Int = 0

    /** Holds current ratio of the view's measured width to the duration.
     *
     *  Used to convert between the playback position and the seek bar progress.
     */
    private var widthToProgressRatio: Double = 0.0

    /** The [TimeLineEditorView.ActionCallback] feedback callback. */
    var actionCallback: ActionCallback? = null

    /**
     * This is the SeekBar progress change listener.
     */
    private val progressChangeCallback = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // Programmatic changes from setProgressPosition also reach this listener with fromUser
            // false, and they are ignored here, so a position pushed in is never echoed back to
            // the callback.
            if (fromUser) {
                // With no duration set the raw progress is used as the position; otherwise it is
                // divided back, e.g. width 1000 and duration 20000 give ratio 0.05, so progress
                // 500 becomes position 10000.
                position = if(widthToProgressRatio == 0.0) {
                    progress
                } else {
                    (progress / widthToProgressRatio).toInt()
                }
                // notifying in case that the view is shown
                if (isShown) {
                    actionCallback?.onProgressChanged(position)
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            // notifying in case that the view is shown
            if (isShown) {
                actionCallback?.onUserStartTrackingTimeline()
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // notifying in case that the view is shown
            if (isShown) {
                actionCallback?.onUserStopTrackingTimeline()
            }
        }
    }

    init {
        // Children are not clipped to their own bounds, so their drawing can spill outside them.
        clipChildren = false

        // Each attribute falls back to a library default resource, and the typed array is recycled
        // only after every value has been read.
        context.obtainStyledAttributes(attrs, R.styleable.TimeLineEditorView).apply {
            val thumbDrawable =
                getResourceId(
                    R.styleable.TimeLineEditorView_timeline_editor_seekbar_thumb,
                    R.drawable.ic_editor_thumb
                )
            val thumbWidth = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_timelineThumbWidth,
                context.resources.getDimensionPixelSize(R.dimen.timeline_editor_thumb_width)
            )
            val thumbHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_timelineThumbHeight,
                context.resources.getDimensionPixelSize(R.dimen.timeline_editor_thumb_height)
            )
            val thumbColor = getResourceId(
                R.styleable.TimeLineEditorView_timeline_editor_seekbar_thumb_color,
                android.R.color.white
            )

            val thumbNailsViewHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_timelineThumbnailsViewHeight,
                context.resources.getDimensionPixelSize(R.dimen.timeline_overlay_height)
            )
            with(binding.timelineThumbNailsView) {
                layoutParams.height = thumbNailsViewHeight
                // Reassigning the same params object makes the view pick up the new height and
                // relayout; changing the height field alone does not.
                layoutParams = layoutParams
            }

            val effectsOverlayAlpha = getFloat(
                R.styleable.TimeLineEditorView_timelineEffectsViewAlpha,
                1f
            )
            binding.timelineEffectsView.alpha = effectsOverlayAlpha

            val effectsViewHeight = getDimensionPixelSize(
                R.styleable.TimeLineEditorView_timelineEffectsViewHeight,
                context.resources.getDimensionPixelSize(R.dimen.timeline_overlay_height)
            )
            with(binding.timelineEffectsView) {
                layoutParams.height = effectsViewHeight
                layoutParams = layoutParams
            }

            val cornerRadius = getDimension(
                R.styleable.TimeLineEditorView_timelineCornerRadius,
                0f
            )
            binding.timelineThumbNailsView.cornerRadius = cornerRadius
            // The same radius is used for both layers so the overlay's corners match the
            // thumbnails'.
            binding.timelineEffectsView.setCornerRadius(cornerRadius)

            setupSeekbar(thumbDrawable, thumbWidth, thumbHeight, thumbColor)

            recycle()

            // Requests from the thumbnails view go to whatever actionCallback holds at call time,
            // so the callback can be set after construction; without one the default aspect ratio
            // is used.
            binding.timelineThumbNailsView.actionCallback = object : ThumbnailsView.ActionCallback {
                override fun onLoadThumbs(
                    params: ThumbnailsView.ThumbParams
                ) {
                    actionCallback?.onLoadThumbs(params)
                }

                override fun getThumbAspect(): Float =
                    actionCallback?.getThumbAspect() ?: ThumbAspectProvider.DEFAULT_IMAGE_ASPECT_RATIO
            }
        }
    }

    private fun setupSeekbar(
        thumbDrawable: Int,
        thumbWidth: Int,
        thumbHeight: Int,
        thumbColor: Int
    ) {
        // The drawable is mutated before resizing and recoloring so other users of the same
        // resource keep their state; the cast throws if the resource is missing or is not a
        // GradientDrawable.
        val thumbShape =
            ContextCompat.getDrawable(context, thumbDrawable)?.mutate() as GradientDrawable

        with(thumbShape) {
            setSize(thumbWidth, thumbHeight)
            color = ColorStateList.valueOf(ContextCompat.getColor(context, thumbColor))
        }
        binding.timelineSeekBar.apply {
            thumb = thumbShape
            setOnSeekBarChangeListener(progressChangeCallback)
        }

        // Half the thumb width is added as horizontal padding to all three layers so the thumb's
        // centre at progress 0 and at max lines up with the content edges, e.g. a 24 px thumb
        // gives 12 px on each side.
        updateInternalPaddings(thumbWidth / 2)
    }

    private fun updateInternalPaddings(newPadding: Int) {
        // Only left and right padding change; the existing top and bottom values are kept.
        listOf(
            binding.timelineSeekBar,
            binding.timelineThumbNailsView,
            binding.timelineEffectsView
        ).forEach { view ->
            view.setPadding(
                newPadding,
                view.paddingTop,
                newPadding,
                view.paddingBottom
            )
        }
    }

    /**
     * The getter returns the helper's live stack; setting a stack replaces the helper's and
     * redraws the overlay from what restoreTimeEffects rebuilds.
     */
    var effectsHistory: Stack<ArrayList<TimeLineEntryPosition>>
        get() = timeEffectViewHelper.effectsHistoryStack
        set(value) {
            timeEffectViewHelper.effectsHistoryStack = value
            binding.timelineEffectsView.effectsList = timeEffectViewHelper.restoreTimeEffects()
        }

    fun removeAllOverlays() {
        // Both the history and the drawn list are emptied, so a later undo has nothing left to
        // restore.
        timeEffectViewHelper.effectsHistoryStack.clear()
        binding.timelineEffectsView.effectsList = arrayListOf()
    }

    fun removeLastOverlay() {
        // The helper returns the list after the undo, and assigning it triggers a redraw through
        // the effects view's setter.
        binding.timelineEffectsView.effectsList = timeEffectViewHelper.undoLastTimeEffect()
    }

    fun setDuration(duration: Int) {

        fun setSeekBarDuration(duration: Int) {
            // One unit of progress equals one pixel of measured width.
            binding.timelineSeekBar.max =
                measuredWidth
            this.duration = duration
            // E.g. width 1000 and duration 20000 give 0.05; a zero duration leaves the ratio at 0,
            // so drags pass raw progress through and setProgressPosition sets 0.
            widthToProgressRatio =  if (this.duration == 0) 0.0 else measuredWidth.toDouble() / this.duration
        }

        // measuredWidth is only meaningful after layout, so otherwise the work is deferred; each
        // call made before layout registers its own one-shot listener.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            setSeekBarDuration(duration)
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first so the duration is applied on the first
                    // layout change only.
                    v.removeOnLayoutChangeListener(this)
                    setSeekBarDuration(duration)
                }
            })
        }
    }

    /**
     * Sets current playback position in timeline editor's root view
     */
    fun setProgressPosition(position: Int) {
        this.position = position
        // E.g. position 10000 with ratio 0.05 sets progress 500.
        binding.timelineSeekBar.progress = (position * widthToProgressRatio).toInt()
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.timelineThumbNailsView.setThumbs(thumbs)
    }

    /** Sets [ThumbCollectorThread.ResultVideoThumbsMeta] of the thumbnails */
    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.timelineThumbNailsView.setThumbsMeta(meta)
    }

    fun setTimelineClickable(isClickable: Boolean) {
        // Disabling the seek bar blocks user drags, while setProgressPosition still moves it.
        binding.timelineSeekBar.isEnabled = isClickable
    }

    fun startEffect(colorInt: Int) {
        // The stored position is turned into a fraction of the duration, e.g. 5000 of 20000 gives
        // 0.25; the helper receives the result of deepCopy on the current list rather than the
        // list itself.
        val startPosition = position.toFloat() / duration

        with(binding.timelineEffectsView) {
            effectsList = timeEffectViewHelper.onTouchDown(
                startPosition,
                colorInt,
                effectsList.deepCopy()
            )
        }
    }

    fun stopEffect() {
        // The list is not reassigned here, so the view is not redrawn.
        timeEffectViewHelper.onTouchUp(binding.timelineEffectsView.effectsList)
    }

    fun updateEffect(position: Int) {
        // The argument is used instead of the stored position, and the stored field is left
        // unchanged.
        val positionFraction = position.toFloat() / duration

        with(binding.timelineEffectsView) {
            // Unlike startEffect, the list currently shown is passed to the helper directly.
            effectsList = timeEffectViewHelper.onTouchMove(positionFraction, effectsList)
        }
    }

    /**
     * Callback for interaction with the [TimeLineEditorView].
     */
    interface ActionCallback {
        /**
         * Returns the current thumbnail aspect.
         */
        fun getThumbAspect(): Float

        /**
         * Called on thumbnails load.
         */
        fun onLoadThumbs(
            thumbParams: ThumbnailsView.ThumbParams
        )

        /**
         * Called if user progress changed in the [TimeLineEditorView].
         * @param position new progress value
         */
        fun onProgressChanged(position: Int)

        /**
         *  Happens when the user starts tracking timeline.
         */
        fun onUserStartTrackingTimeline()

        /**
         *  Happens when the user stops tracking timeline.
         */
        fun onUserStopTrackingTimeline()
    }
}
