/*
 * Draws a round colour swatch: an oval filled with one colour or a gradient, inset by a dimension
 * margin. A state-list drawable is drawn over it across the whole view. setActivated switches that
 * overlay between its activated and default states and then redraws.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import com.fenriro.sdk.veui.R

internal class CaptionsCheckableColorView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle) {

    /**
     * Sets a solid fill. Whichever of color or colors is set last decides the fill.
     */
    var color: Int = 0
        set(value) {
            field = value
            colorInternal.setColor(value)
        }

    var colors: IntArray = intArrayOf(Color.WHITE)
        set(value) {
            field = value
            colorInternal.colors = value
        }

    private val colorInternal = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }

    /**
     * This is null if the resource is not a StateListDrawable. In that case only the swatch is
     * drawn.
     */
    private val colorCheckableBackground =
        context.getDrawable(R.drawable.bg_captions_checkable_color) as? StateListDrawable

    override fun onDraw(canvas: Canvas) {
        colorInternal.draw(canvas)
        colorCheckableBackground?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val margin = resources
            .getDimension(R.dimen.captions_color_selector_margin)
            .toInt()
        // Insets the fill so the overlay surrounds it, for example w=h=40 and margin 4 give fill
        // bounds 4..36.
        colorInternal.setBounds(margin, margin, w - margin, h - margin)
        colorCheckableBackground?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        val states =
            if (activated) {
                intArrayOf(android.R.attr.state_activated)
            } else {
                // An empty state set selects the overlay's default item.
                intArrayOf()
            }
        colorCheckableBackground?.state = states
        invalidate()
    }
}
