/*
 * Clips the image drawing to a rounded rectangle the size of the view. The shape is rebuilt on
 * every draw, so size changes are followed.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view with rounded corners.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    private val bounds = RectF()
    /**
     * 8 dp in pixels; for example, 24 px at density 3.
     */
    private val cornerRadius = CORNER_RADIUS_DP * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        // save and restore keep the clip from applying to anything drawn after the image.
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()
    }

    private companion object {
        private const val CORNER_RADIUS_DP = 8f
    }
}
