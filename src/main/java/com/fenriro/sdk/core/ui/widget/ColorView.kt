/*
 * Paints an oval GradientDrawable filled with either a solid color or a gradient, then draws the
 * state-list drawable bg_color on top. onSizeChanged stretches both drawables to the view size,
 * and drawableStateChanged forwards the view's state to the overlay.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.core.ui.R

/**
 * Component to represent color in both circle form and gradient.
 */
class ColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val colorInternal = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }
    /**
     * Null when bg_color is not a StateListDrawable; then only the oval is drawn.
     */
    private val colorCheckableBackground: StateListDrawable? =
        context.getDrawable(
            R.drawable.bg_color
        ) as? StateListDrawable

    var color: Int = 0
        set(value) {
            field = value
            // Whichever of color or colors was assigned last decides the fill, since each setter
            // overrides the other on the drawable.
            colorInternal.setColor(value)
        }

    /**
     * The default array is never pushed to the drawable; only an assignment calls setColors.
     */
    var colors: IntArray = intArrayOf(Color.WHITE)
        set(value) {
            field = value
            colorInternal.setColors(value)
        }

    override fun onDraw(canvas: Canvas) {
        colorInternal.draw(canvas)
        colorCheckableBackground?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        colorInternal.setBounds(0, 0, w, h)

        colorCheckableBackground?.setBounds(0, 0, w, h)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // The state background shows the view's selected or activated state.
        colorCheckableBackground?.state = drawableState
    }
}
