/*
 * A React view group that reports its safe area and insets to a handler when the handler is set,
 * on attach and before each draw while attached. A report is made only when both values can be
 * computed and either differs from the last one reported.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.facebook.react.views.view.ReactViewGroup

class InsetsReactViewGroup(context: Context?) :
    ReactViewGroup(context),
    ViewTreeObserver.OnPreDrawListener {
    private var lastSafeArea: SafeArea? = null
    private var lastInsets: Insets? = null
    var onInsetsChangeHandler: ((InsetsReactViewGroup, SafeArea, Insets) -> Unit)? = null
        set(newValue) {
            field = newValue
            // A new handler is called only if the current values differ from those last reported
            // to any handler.
            notifyInsetsChanged()
        }

    fun notifyInsetsChanged() {
        val handler = onInsetsChangeHandler ?: return
        val safeArea = SafeAreaUtils.getSafeArea(this) ?: return
        val insets = SafeAreaUtils.getInsets(rootView as ViewGroup, this) ?: return

        if (lastSafeArea != safeArea || lastInsets != insets) {
            handler(this, safeArea, insets)
            lastSafeArea = safeArea
            lastInsets = insets
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(this)
        notifyInsetsChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnPreDrawListener(this)
    }

    override fun onPreDraw(): Boolean {
        notifyInsetsChanged()
        // Returning true lets the pending draw go ahead.
        return true
    }
}
