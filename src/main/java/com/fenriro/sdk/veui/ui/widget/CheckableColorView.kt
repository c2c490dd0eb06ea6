/*
 * Draws a colour swatch as an oval inset by a fixed padding. A themed StateListDrawable background
 * is drawn on top of it over the full bounds, and its activated state is switched by setActivated.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import kotlin.jvm.JvmOverloads

class CheckableColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Property initializers assign the backing field without calling the setter, so the drawable
     * gets a colour only once this or colors is set. It then uses whichever of the two was set
     * last.
     */
    var color: Int = Color.TRANSPARENT
        set(value) {
            field = value
            colorInternal.setColor(value)
        }

    @ColorInt
    var colors: IntArray = IntArray(1) { Color.WHITE }
        set(value) {
            field = value
            colorInternal.setColors(value)
        }

    /**
     * Declared after color and colors, which works because their initializers do not touch this
     * drawable.
     */
    private val colorInternal: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
    }
    private val colorPadding: Int
    private val colorCheckableBackground: StateListDrawable?

    init {
        colorPadding = resources.getDimensionPixelSize(R.dimen.editor_text_color_padding)
        // The background stays null when the themed drawable is not a StateListDrawable, and every
        // use of it below is skipped.
        colorCheckableBackground =
            context.getDrawable(context.getResIdFromAttr(R.attr.editorTextColorItemBackground)) as? StateListDrawable
    }

    override fun onDraw(canvas: Canvas) {
        colorInternal.draw(canvas)
        colorCheckableBackground?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 48 px square with 4 px padding, the oval spans 4 to 44 on each axis.
        colorInternal.setBounds(colorPadding, colorPadding, w - colorPadding, h - colorPadding)
        colorCheckableBackground?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        colorCheckableBackground?.state = if (activated) {
            intArrayOf(android.R.attr.state_activated)
        } else {
            // An empty state set returns the background to its default, non-activated look.
            intArrayOf()
        }
        invalidate()
    }
}
