/*
 * Draws a 270° white arc whose start angle comes from the clock. It then schedules its own next
 * frame while shown, so it spins without an animator.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Loading indicator: an arc turning round while the view is shown.
 */
class ThrobberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
        strokeWidth = STROKE_DP * resources.displayMetrics.density
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by half the stroke width so the whole stroke stays inside the padded area.
        val inset = paint.strokeWidth / 2
        bounds.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        // One full turn per second; for example, 250 ms into a second gives 90°.
        val startAngle = (System.currentTimeMillis() % TURN_MS) * 360f / TURN_MS
        canvas.drawArc(bounds, startAngle, SWEEP_ANGLE, false, paint)
        // Once the view is hidden, redrawing stops until something invalidates it again.
        if (isShown) postInvalidateOnAnimation()
    }

    private companion object {
        private const val STROKE_DP = 3f
        private const val TURN_MS = 1000L
        private const val SWEEP_ANGLE = 270f
    }
}
