package unnamed

import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * The window's system bar insets around the safe area, in pixels.
 */
data class SafeArea(val top: Int, val right: Int, val bottom: Int, val left: Int)

/**
 * Where a view sits in the root view: its frame, in pixels.
 */
data class Insets(val x: Int, val y: Int, val width: Int, val height: Int)

object SafeAreaUtils {
    /**
     * Null until the view is attached and the window insets are known.
     */
    fun getSafeArea(view: View): SafeArea? {
        val insets = view.rootWindowInsets ?: return null
        val bars = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insets.getInsets(WindowInsets.Type.systemBars()).let { Rect(it.left, it.top, it.right, it.bottom) }
        } else {
            @Suppress("DEPRECATION")
            Rect(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        }
        return SafeArea(bars.top, bars.right, bars.bottom, bars.left)
    }

    /**
     * Null while the view is not inside [rootView].
     */
    fun getInsets(rootView: ViewGroup, view: View): Insets? {
        if (view.parent == null) return null
        val frame = Rect()
        view.getDrawingRect(frame)
        return try {
            rootView.offsetDescendantRectToMyCoords(view, frame)
            Insets(frame.left, frame.top, frame.width(), frame.height())
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
