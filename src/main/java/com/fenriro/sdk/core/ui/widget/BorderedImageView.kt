/*
 * Shows an image clipped to a rounded rectangle and can draw a border drawable on top of it. The
 * corner radius and border drawable come from XML attributes in init and can be changed later
 * through setCornerRadius and setBorderDrawable. The clip path and the border bounds are rebuilt
 * in onSizeChanged, because before layout width and height are still 0. Callers switch the border
 * on or off through drawBorder, which changes the drawable's state rather than replacing the
 * drawable.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.ext.getDrawableOrNull
import com.fenriro.sdk.core.ui.R

class BorderedImageView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attr, defStyle) {

    /**
     * A border drawn around image. It is shown through its [android.R.attr.state_activated] state
     */
    private var borderDrawable: StateListDrawable = StateListDrawable()

    /**
     * A radius of rounded corners
     */
    private var cornerRadius: Float = 0f

    /**
     * [drawBorder] is responsible for managing [borderDrawable] state. If [false], the state will be an empty array.
     * In case of true, it is going to use [android.R.attr.state_activated] state
     */
    var drawBorder: Boolean = false
        set(value) {
            field = value
            // The StateListDrawable picks its item from this array: the activated set selects the
            // border item, and the empty array selects whichever item requires no states.
            val state = if (value) {
                intArrayOf(android.R.attr.state_activated)
            } else {
                intArrayOf()
            }
            borderDrawable.state = state
            invalidate()
        }

    /**
     * Rebuilt by onSizeChanged and setCornerRadius. It must be declared above init, because init
     * calls setCornerRadius, which uses this path.
     */
    private val cornersPath = Path()

    init {
        // Calling setCornerRadius here builds the path from width and height that are still 0. The
        // usable path is only built once onSizeChanged runs.
        context.obtainStyledAttributes(attr, R.styleable.BorderedImageView).run {
            setCornerRadius(getDimension(R.styleable.BorderedImageView_bordered_image_corner_radius, 0f))
            setBorderDrawable(getResourceId(R.styleable.BorderedImageView_bordered_image_border_drawable, 0))
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Clipping before super.onDraw means both the image and the border drawn after it stay
        // inside the rounded corners. The border is drawn last, so it appears on top of the image.
        canvas.clipPath(cornersPath)
        super.onDraw(canvas)
        borderDrawable.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.run {
            reset()
            // For example, a 100x100 view with radius 8 gets a 100x100 rectangle whose corners
            // each have a radius of 8.
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        }
        borderDrawable.setBounds(0, 0, w, h)
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        cornersPath.run {
            reset()
            addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
        }
        invalidate()
    }

    fun setBorderDrawable(@DrawableRes res: Int) {
        // If the lookup yields null, or yields a drawable that is not a StateListDrawable (for
        // example with res 0), an empty StateListDrawable is used and no border appears.
        borderDrawable = context
            .getDrawableOrNull(res)
            ?.let { it as? StateListDrawable }
            ?: StateListDrawable()
        borderDrawable.setBounds(0, 0, width, height)
        // The new drawable does not carry the old state, so the current drawBorder value is
        // applied to it again.
        borderDrawable.state = if (drawBorder) intArrayOf(android.R.attr.state_activated) else intArrayOf()
        requestLayout()
        invalidate()
    }

}
