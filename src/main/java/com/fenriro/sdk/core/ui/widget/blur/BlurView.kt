/*
 * A FrameLayout that paints a blurred snapshot under its children. A pre-draw listener, registered
 * only while attached, calls capture(). capture() draws the window root into a small bitmap
 * aligned with this view, box-blurs it and keeps it. draw() then stretches that bitmap over the
 * view before the children. The capturing flag links the two, because drawing the root reaches
 * this view's own draw.
 */
package com.fenriro.sdk.core.ui.widget.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.graphics.applyCanvas

/**
 * Shows a blurred picture of what lies behind it: before each draw the window content under the
 * view is drawn at 1/[DOWNSCALE] size, box-blurred and stretched over the view.
 */
class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var blurred: Bitmap? = null
    private var capturing = false
    private val location = IntArray(2)
    private val destination = Rect()

    /**
     * Returning true lets the pending draw go ahead; capture is skipped while the view is hidden
     * or has no size.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isShown && width > 0 && height > 0) capture()
        true
    }

    init {
        // Clears the skip-draw state a layout has by default, so the draw override below runs.
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        blurred = null
        super.onDetachedFromWindow()
    }

    private fun capture() {
        val root = rootView ?: return
        // The bitmap is reused while the view size maps to the same scaled size; for example, a
        // 400×200 view needs 50×25.
        val bitmap = blurred?.takeIf { it.width == scaled(width) && it.height == scaled(height) }
            ?: Bitmap.createBitmap(scaled(width), scaled(height), Bitmap.Config.ARGB_8888)
        getLocationInWindow(location)
        capturing = true
        bitmap.eraseColor(Color.TRANSPARENT)
        bitmap.applyCanvas {
            // Translating by the window location puts the view's top-left corner at the origin,
            // and the 1/8 scale then shrinks everything drawn.
            scale(1f / DOWNSCALE, 1f / DOWNSCALE)
            translate(-location[0].toFloat(), -location[1].toFloat())
            root.draw(this)
        }
        capturing = false
        boxBlur(bitmap)
        blurred = bitmap
    }

    override fun draw(canvas: Canvas) {
        // Nothing of this view goes into its own snapshot.
        if (capturing) return
        blurred?.let {
            destination.set(0, 0, width, height)
            canvas.drawBitmap(it, null, destination, null)
        }
        super.draw(canvas)
    }

    private fun boxBlur(bitmap: Bitmap) {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val buffer = IntArray(w * h)
        repeat(PASSES) {
            // A horizontal pass writes into buffer and a vertical pass writes back into pixels, so
            // after each round the result is in pixels again.
            blurLine(pixels, buffer, w, h, 1, w)
            blurLine(buffer, pixels, h, w, w, 1)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /**
     * Averages each pixel with its [RADIUS] neighbours along one axis ([step] apart), for
     * [lines] lines of [length] pixels ([lineStep] apart).
     */
    private fun blurLine(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var count = 0
                // The window is clipped at the ends, so edge pixels average fewer values; i = 0
                // with RADIUS 2 uses k = 0..2, so count is 3.
                for (k in (i - RADIUS).coerceAtLeast(0)..(i + RADIUS).coerceAtMost(length - 1)) {
                    val color = src[base + k * step]
                    a += color ushr 24; r += color shr 16 and 0xFF; g += color shr 8 and 0xFF; b += color and 0xFF
                    count++
                }
                dst[base + i * step] = (a / count shl 24) or (r / count shl 16) or (g / count shl 8) or (b / count)
            }
        }
    }

    /**
     * At least 1, so a view narrower than 8 px still gets a 1-pixel bitmap; for example, 5 / 8
     * truncates to 0.
     */
    private fun scaled(size: Int) = (size / DOWNSCALE).toInt().coerceAtLeast(1)

    private companion object {
        private const val DOWNSCALE = 8f
        private const val RADIUS = 2
        private const val PASSES = 2
    }
}
