/*
 * Draws a filled band that marks an effect's span on a scrolling timeline. The timeline
 * coordinates are mapped into view space relative to the view's horizontal center. The scroll
 * position, content length and the band's edges come from the callback and from startApplying and
 * stopApplying. While an effect is being applied, the band's right edge follows the center.
 * Everything is clipped to a rounded rect that covers the timeline content.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.veui.R
import androidx.core.content.ContextCompat

class TimelineSingleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    /**
     * TimelineContainerView scrolling listener
     */
    interface ActionCallback {
        /**
         * Returns left side position of TimelineContainerView in px
         */
        fun getCurrentPosition(): Int

        /**
         * Returns max position of TimelineContainerView in px
         */
        fun getMaxPosition(): Int

        /**
         * Returns effect start position in px
         */
        fun getStartPosition(): Int
    }

    /**
     * When true, onDraw ends the band at the view center instead of at stopApplyPosition.
     */
    private var isApplying = false
    /**
     * Both bounds are timeline pixels, in the same coordinates as getCurrentPosition.
     */
    private var startApplyPosition = 0
    private var stopApplyPosition = 0
    private val rect = Rect()

    private val paint: Paint
    var actionCallback: ActionCallback? = null
    private val cornerRadius: Float
    private val cornersPath = Path()

    init {
        context.obtainStyledAttributes(attr, R.styleable.TimelineSingleView).run {
            val colorLayer = getColor(
                R.styleable.TimelineSingleView_timeline_applying_effect_color,
                ContextCompat.getColor(context, R.color.supernova_a20)
            )
            recycle()

            paint = Paint().apply { color = colorLayer }
        }

        // The corner radius comes from the container's styleable on the same attributes, and a
        // default of 0 gives square corners.
        context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView).run {
            cornerRadius = getDimension(R.styleable.TimelineContainerView_timeline_video_corner_radius, 0f)
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // A timeline x maps to halfWidth + x - position. For example, with width 400, position 100
        // and start 50, the band starts at 150.
        val halfWidth = measuredWidth / 2
        val position = actionCallback?.getCurrentPosition() ?: 0
        val previewMaxPosition = actionCallback?.getMaxPosition() ?: 0

        cornersPath.reset()
        // The clip spans timeline 0 to the max position. With no callback, both values are 0, so
        // the clip has zero width and nothing shows.
        cornersPath.addRoundRect(
            halfWidth - position.toFloat(),
            0f,
            halfWidth - position.toFloat() + previewMaxPosition,
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(cornersPath)

        // For example, with halfWidth 200, start 50 and position 120, the band while applying runs
        // from 130 to 200 and grows as scrolling advances.
        val effectStop = if (isApplying) halfWidth else halfWidth + stopApplyPosition - position
        rect.set(halfWidth + startApplyPosition - position, 0, effectStop, height)
        canvas.drawRect(rect, paint)
    }

    /**
     * When not applying, both edges then map to the same x, so the band has zero width.
     */
    fun removeLastEffect() {
        startApplyPosition = 0
        stopApplyPosition = 0
    }

    fun startApplying(position: Int) {
        startApplyPosition = position
        isApplying = true
    }

    fun stopApplying(position: Int) {
        stopApplyPosition = position
        isApplying = false
    }
}
