package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.fenriro.sdk.core.ui.R

class RoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val cornersPath = Path()

    var cornerRadius: Int = 0
        set(value) {
            field = value
            // The size stays as it is, so the clip path is rebuilt here for the new radius.
            setupCornerPath()
            invalidate()
        }

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.RoundedConstraintLayout)
        cornerRadius =
            typedArray.getDimensionPixelSize(R.styleable.RoundedConstraintLayout_constraintCornerRadius, 0)
        typedArray.recycle()
    }

    public override fun dispatchDraw(canvas: Canvas) {
        // Clipping before super cuts the children to the rounded rect. The layout's own background
        // is drawn before dispatchDraw and is not clipped.
        canvas.clipPath(cornersPath)
        super.dispatchDraw(canvas)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        setupCornerPath()
    }

    /** The clip path is rebuilt on a size change and in the cornerRadius setter, from the current size and cornerRadius. */
    private fun setupCornerPath() {
        cornersPath.reset()

        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        cornersPath.addRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
    }
}
