/*
 * Draws coloured effect ranges as full-height bars across its width, clipped to a rounded
 * rectangle, and reports touches as fractions of its width through onTouchCallback. Range ends in
 * effectsList are fractions of the width, mirrored for right-to-left layouts. Assigning a new list
 * or a new corner radius triggers a redraw, and the clip path is rebuilt whenever the size or the
 * radius changes.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition

class TimelineEffectsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var effectsList: ArrayList<TimeLineEntryPosition> = arrayListOf()
        set(value) {
            field = value
            invalidate()
        }
    var onTouchCallback: OnTouchCallback? = null

    private var cornerRadius: Float = 0f
    private val rect = Rect()
    private val paint = Paint()
    private var cornersPath = Path()

    override fun onDraw(canvas: Canvas) {
        // Clipping first keeps every bar inside the rounded corners.
        canvas.clipPath(cornersPath)
        super.onDraw(canvas)

        effectsList.forEach {
            paint.color = it.colorInt

            val startX: Int
            val endX: Int

            // E.g. width 400 and range 0.25 to 0.5 draws x 100 to 200 left-to-right, and x 200 to
            // 300 right-to-left.
            if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
                startX = (it.startPosition * width).toInt()
                endX = (it.endPosition * width).toInt()
            } else {
                startX = width - (it.endPosition * width).toInt()
                endX = width - (it.startPosition * width).toInt()
            }
            rect.set(
                startX,
                0,
                endX,
                height
            )
            canvas.drawRect(rect, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setupCornerPath()
    }

    private fun setupCornerPath() {
        // Rebuilt on every size change and corner radius change.
        cornersPath.reset()
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        cornersPath.addRoundRect(
            rectF,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // x is not clamped, so the fraction goes below 0 or above 1 when the finger moves
            // outside the view.
            val deltaX = it.x / width

            when (it.action) {
                MotionEvent.ACTION_DOWN -> onTouchCallback?.touchDown(deltaX)
                MotionEvent.ACTION_MOVE -> onTouchCallback?.touchMove(deltaX)
                MotionEvent.ACTION_UP -> onTouchCallback?.touchUp(deltaX)
                // A cancel is reported as touchUp so every started gesture gets an end.
                MotionEvent.ACTION_CANCEL -> onTouchCallback?.touchUp(deltaX)
                else -> {
                    // Other actions land here and are only logged.
                    SdkLogger.warning("TimelineEffectsView", "Unhandled motion event = ${it.action}")
                }
            }
        }

        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true
    }

    fun setCornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
        // Uses the current size, which is 0 before layout; onSizeChanged rebuilds the path once
        // the real size is known.
        setupCornerPath()
        invalidate()
    }

    interface OnTouchCallback {
        fun touchDown(percentagePosition: Float)
        fun touchMove(percentagePosition: Float)
        fun touchUp(percentagePosition: Float)
    }
}
