/*
 * Draws one recording segment as a view whose width stands for a duration, clipped to a rounded
 * rectangle that is rebuilt on each size change. setDuration turns milliseconds into a width
 * through msPerPixel and replaces the LinearLayout params, so the view must sit in a LinearLayout.
 * start prepares a linear animator over milliseconds whose updates call setDuration, and
 * setRecordingProgress, adjustRecordedTime and stop move it by setting currentPlayTime.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import kotlin.math.roundToInt

class TimeLineEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {
    private var animator: ValueAnimator? = null
    private val cornersPath = Path()
    private var isAnimating = false
    var cornerRadius = 0
        set(value) {
            field = value
            requestLayout()
        }
    var durationMs = -1L
    /**
     * Holds pixels per millisecond despite its name: the recorder assigns measuredWidth /
     * maxDurationMs, so 1000 px over 10000 ms gives 0.1, and 2500 ms becomes 250 px.
     */
    var msPerPixel = 0.0

    fun adjustRecordedTime(recordedDurationMs: Long) {
        animator?.let { local ->
            if (local.currentPlayTime < recordedDurationMs) {
                local.currentPlayTime = recordedDurationMs
            }
        }
    }

    fun applyRation(ratio: Double) {
        // Animates from zero, not from the current width, to measuredWidth * ratio over 200 ms; a
        // 300 px entry at ratio 0.6 ends at 180 px.
        ValueAnimator.ofInt(0, (measuredWidth * ratio).toInt()).apply {
            duration = TRANSFORM_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                LinearLayout.LayoutParams(valueAnimator.animatedValue as Int, ViewGroup.LayoutParams.MATCH_PARENT)
                    .also(::setLayoutParams)
            }
            animator = this
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.apply {
            reset()
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        }
    }

    fun setColor(color: Int) {
        setBackgroundColor(color)
    }

    fun setDuration(durationMs: Long) {
        val width = (durationMs * msPerPixel).roundToInt()
        this.durationMs = durationMs
        LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT).also(::setLayoutParams)
    }

    fun setRecordingProgress(progressMs: Long) {
        if (isAnimating) {
            animator?.let { local -> local.currentPlayTime = progressMs }
        }
    }

    fun start(availableDurationMs: Long) {
        // The value and the duration are both the available milliseconds, so play time maps one to
        // one onto recorded time; the animator is only seeked here, never started.
        ValueAnimator.ofInt(0, availableDurationMs.toInt()).apply {
            duration = availableDurationMs
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator -> this@TimeLineEntryView.setDuration((valueAnimator.animatedValue as Int).toLong()) }
            animator = this
        }
        isAnimating = true
    }

    fun stop(minDurationMs: Long) {
        isAnimating = false
        animator?.let { local ->
            val nearEndTime = local.duration - local.currentPlayTime < minDurationMs
            if (nearEndTime) {
                local.currentPlayTime = local.duration
            }
        }
    }

    companion object {
        const val TRANSFORM_DURATION_MS = 200L
    }
}
