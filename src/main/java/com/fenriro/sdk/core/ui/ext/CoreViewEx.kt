package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.appcompat.widget.TooltipCompat
import androidx.core.animation.addListener
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider
import com.fenriro.sdk.core.ui.OneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.R
import com.google.android.material.tabs.TabLayout

/**
 * Updates top margin for each [View] to respect system window insets received from [WindowInsets]
 */
fun Sequence<View>.addSystemWindowMargins(insets: WindowInsets) =
    forEach { view -> view.addSystemWindowMargins(insets) }

/**
 * Adds the inset on top of the current top margin, so calling this twice adds it twice. Views
 * whose layout params have no margins are left unchanged.
 */
fun View.addSystemWindowMargins(insets: WindowInsets) = updateMargin(
    top = ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + insets.systemWindowInsetTop
)

/**
 * Invokes [block] with [WindowInsets] when the insets are dispatched to this view and then
 * removes the [View.OnApplyWindowInsetsListener] immediately.
 */
fun View.doOnApplyWindowInsets(block: (WindowInsets) -> Unit) =
    setOnApplyWindowInsetsListener { _, insets ->
        block(insets)
        // Removed after the first dispatch, so block runs once and later inset changes are
        // ignored.
        setOnApplyWindowInsetsListener(null)
        insets
    }.also { requestApplyInsets() }

private fun View.animateVisibilityAlpha(fromAlpha: Float, toAlpha: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha).also {
        // Tagged so the next visibility fade can find and cancel this animator before starting its
        // own.
        setTag(R.id.tagCurrentAnimator, it)
        it.duration = 250L
        it.interpolator = accelerateInterpolator
    }

fun TabLayout.disableTooltips() {
    for (i in 0 until tabCount) {
        getTabAt(i)?.view?.let { TooltipCompat.setTooltipText(it, null) }
    }
}

val View.isRTL get() = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

inline fun View.measureView(crossinline callback: () -> Unit) {
    val observerTreeObserver: ViewTreeObserver = viewTreeObserver
    observerTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed on the first layout pass, so callback runs only once.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback.invoke()
        }
    })
}

/**
 * Sets a [View]'s visibility to GONE
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * Set's the [View]'s visibility to INVISIBLE
 */

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Set's the [View]'s visibility to INVISIBLE and set disable status
 */

fun View.hide() {
    visibility = View.INVISIBLE
    // Also disabled; visible() does not enable it again.
    isEnabled = false
}

/**
 * Set's the [View]'s visibility to VISIBLE.
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Set's the [View]'s visibility to VISIBLE if the [isVisible] param is true.
 * Otherwise set's the visibility to GONE.
 */
fun View.visibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * Set's the [View]'s visibility to VISIBLE if the [isVisible] param is true.
 * Otherwise set's the visibility to INVISIBLE.
 */
fun View.visibleOrInvisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
}

fun List<View>.gone() {
    forEach {
        it.gone()
    }
}

/**
 * Set's the [View]'s visibility to VISIBLE if the [isVisible] param is true with setting alfa.
 * Otherwise set's the visibility to GONE with setting alfa.
 */
fun View.setVisibleOrGoneWithAlpha(isVisible: Boolean): Animator {
    val currentAnimator = getTag(R.id.tagCurrentAnimator)

    // Cancelling still fires the old animator's end listener, so its visibility is applied before
    // the new fade starts.
    if (currentAnimator is Animator) {
        currentAnimator.cancel()
    }

    return if (isVisible) {
        // Starts from the current alpha, so an interrupted fade carries on without a jump:
        // cancelled at 0.4, the fade-in runs 0.4 to 1.
        animateVisibilityAlpha(alpha, 1f).apply {
            addListener(onStart = { visibility = View.VISIBLE })
            start()
        }
    } else {
        animateVisibilityAlpha(alpha, 0f).apply {
            // GONE is set only when the fade ends, so the view stays visible while fading out.
            addListener(onEnd = { visibility = View.GONE })
            start()
        }
    }
}

/**
 * Set's the [View]'s visibility to VISIBLE if the [isVisible] param is true with setting alfa.
 * Otherwise set's the visibility to INVISIBLE with setting alfa.
 */
fun View.setVisibleOrInvisibleWithAlpha(isVisible: Boolean): Animator {
    val currentAnimator = getTag(R.id.tagCurrentAnimator)

    if (currentAnimator is Animator) {
        currentAnimator.cancel()
    }

    return if (isVisible) {
        animateVisibilityAlpha(alpha, 1f).apply {
            addListener(onStart = { visibility = View.VISIBLE })
            start()
        }
    } else {
        animateVisibilityAlpha(alpha, 0f).apply {
            addListener(onEnd = { visibility = View.INVISIBLE })
            start()
        }
    }
}

fun View.setEnabledAlfa(enabled: Boolean) {
    isEnabled = enabled
    // Half alpha is the disabled look; enabling restores full opacity.
    alpha = if (enabled) 1f else 0.5f
}

fun RecyclerView.removeDecorations() {
    while (itemDecorationCount > 0) {
        // Indices shift after each removal, so index 0 is always removed until none remain.
        removeItemDecorationAt(0)
    }
}

inline fun View.setOneFirePerIntervalClickListener(
    interval: ClickInterval = ClickIntervalProvider.obtainInterval(),
    crossinline onClick: (View) -> Unit
) {
    // The default interval is obtained again on every call.
    setOnClickListener(
        OneFirePerIntervalClickListener(
            interval = interval.milliseconds
        ) { v ->
            onClick(v)
        }
    )
}

fun View.updateMargin(
    left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        // Reassigning the layout params makes the view lay out again with the new margins.
        layoutParams = it
    }
}
