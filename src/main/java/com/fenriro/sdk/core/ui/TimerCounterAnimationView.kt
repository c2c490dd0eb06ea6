/*
 * Draws a counting number centred in the view and animates each second's digit so it grows in,
 * holds, then shrinks slightly. It reports start, per-second updates, cancel and end to an
 * optional listener. playAnimation starts a java.util.Timer that fires every millisecond on a
 * background thread. Each run advances tick and timerValue, recomputes the size, alpha and shown
 * number, and posts invalidate so that onDraw paints them on the UI thread. The timer stops itself
 * once timerValue reaches the duration, or when cancelAnimation is called.
 */
package com.fenriro.sdk.core.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.ui.ext.isRTL
import java.text.NumberFormat
import java.util.Timer
import java.util.TimerTask

class TimerCounterAnimationView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    companion object {
        private const val TIMER_TIK_DURATION = 1000
        private const val TIMER_TIK_PERIOD = 1L
        /**
         * Milliseconds per displayed number, and also the 0–1000 scale that the interpolation
         * helpers map onto.
         */
        private const val TIMER_INITIAL_VALUE = 1000
        private const val TIMER_TEXT_SIZE = 120f
        private const val ALPHA_MAX_VALUE = 255
    }

    private var timerDisplayValue = ""

    private var animationTimerTextAlpha = ALPHA_MAX_VALUE
    private var animationTimerTextSize = 0f
    private var timerValue = 0
    private var timerTextSize = TIMER_TEXT_SIZE
    private var timerTextColor = Color.WHITE

    private val textPaint: TextPaint
    private var timer: Timer? = null
    private var tick = 0
    private var yPosOffset = 0f

    private var isAnimating = false
    private var animatorCallback: AnimatorCallback? = null
    private val numberFormat: NumberFormat = NumberFormat.getInstance()

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.TimerCounterAnimationView)
        // The attribute is read as a pixel size, and the default of 120 is used as pixels without
        // scaling.
        timerTextSize = typedArray.getDimensionPixelSize(
            R.styleable.TimerCounterAnimationView_timerTextSize,
            TIMER_TEXT_SIZE.toInt()
        ).toFloat()
        timerTextColor =
            typedArray.getColor(R.styleable.TimerCounterAnimationView_timerTextColor, Color.WHITE)
        animationTimerTextSize = timerTextSize
        typedArray.recycle()

        textPaint = TextPaint().apply {
            textSize = timerTextSize
            color = timerTextColor
            isAntiAlias = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }

        val mFontMetrics = textPaint.fontMetrics
        // Ascent is negative, so half of descent plus ascent is the offset from the baseline to
        // the glyph centre; onDraw subtracts it to centre the text vertically.
        yPosOffset = (mFontMetrics.descent + mFontMetrics.ascent) / 2
    }

    /**
     * Maps the millisecond within a second to a 0–1000 size scale: below 250 it grows as input*4,
     * from 901 it shrinks by 2 per ms, and otherwise it is full size. For example, input 100 gives
     * 0.4 × textSize, 950 gives 0.9 × and 999 gives 0.802 ×.
     */
    private fun interpolateTextSize(input: Int, textSize: Float): Float {
        val rangeValue =
            (if (input < 250) input * 4 else if (input > 900) TIMER_INITIAL_VALUE - (input - 900) * 2 else TIMER_INITIAL_VALUE).toFloat()
        return rangeValue / TIMER_INITIAL_VALUE * textSize
    }

    /**
     * Hides the text for the first 200 ms of each second and then shows it fully opaque (255),
     * with no fade in between.
     */
    private fun interpolateTextAlpha(input: Int): Int {
        val rangeValue = if (input < 200) 0 else TIMER_INITIAL_VALUE
        return (rangeValue / TIMER_INITIAL_VALUE.toFloat() * ALPHA_MAX_VALUE).toInt()
    }

    /**
     * This call is not posted, so the listener is notified on the caller's thread, unlike the end
     * path.
     */
    fun cancelAnimation() {
        cancelTimer()
        animatorCallback?.onAnimationCancel(ValueAnimator())
    }

    private fun cancelTimer() {
        isAnimating = false
        timer?.cancel()
        timer = null
    }

    fun isAnimating() = isAnimating

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        textPaint.textSize = animationTimerTextSize
        textPaint.alpha = animationTimerTextAlpha
        canvas.drawText(
            timerDisplayValue,
            this.width / 2.0f,
            this.height / 2 - yPosOffset,
            textPaint
        )
    }

    fun playAnimation(duration: Long, reverse: Boolean = false) {
        timerValue = 0
        tick = 0
        isAnimating = true
        animatorCallback?.onAnimationStart(ValueAnimator())

        // Cancelling any earlier timer first keeps a repeat call from leaving two tasks updating
        // the same fields.
        timer?.cancel()
        timer = Timer()
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (timerValue < duration) {
                    // Tick wraps at timerValue 1000, 2000 and so on, and each wrap posts one
                    // update to the listener.
                    if (tick >= TIMER_INITIAL_VALUE) {
                        animationTimerTextSize = timerTextSize
                        tick = 0
                        post { animatorCallback?.onAnimationUpdate(ValueAnimator()) }
                    }

                    animationTimerTextSize = interpolateTextSize(tick, timerTextSize)
                    animationTimerTextAlpha = interpolateTextAlpha(tick)

                    // Integer division picks the number. Going forward, timerValue 0–999 shows 1
                    // and 1000–1999 shows 2. In reverse with duration 3000, timerValue 0 shows 4
                    // (hidden, since alpha is 0), 1–1000 show 3, 1001–2000 show 2 and 2001–2999
                    // show 1.
                    val currentNumber = if (reverse) {
                        ((duration + TIMER_INITIAL_VALUE) - timerValue) / TIMER_INITIAL_VALUE
                    } else {
                        (timerValue + TIMER_INITIAL_VALUE) / TIMER_INITIAL_VALUE
                    }
                    // When isRTL is true the number goes through the default-locale NumberFormat;
                    // otherwise it uses plain toString.
                    timerDisplayValue =
                        if (isRTL) numberFormat.format(currentNumber) else currentNumber.toString()

                    // The task runs on the Timer thread, so the redraw is posted to the view's UI
                    // thread.
                    post { invalidate() }

                    tick++
                    timerValue++
                } else {
                    // Reached once timerValue equals duration, and the end notification is posted
                    // to the UI thread.
                    cancelTimer()
                    post { animatorCallback?.onAnimationEnd(ValueAnimator()) }
                }
            }
        }, 0, TIMER_TIK_PERIOD)
    }

    /**
     * Only changes the flag that isAnimating returns; it neither starts nor stops the timer.
     */
    fun setAnimating(animating: Boolean) {
        isAnimating = animating
    }

    fun setAnimatorListener(callback: AnimatorCallback?) {
        animatorCallback = callback
    }
}
