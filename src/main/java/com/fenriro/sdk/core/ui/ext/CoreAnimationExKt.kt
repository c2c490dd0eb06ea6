/*
 * Builds and runs Android property animators for views: builders return unstarted ValueAnimators
 * that fade a view's alpha or move its translationX or translationY, and the animate extensions
 * group such animators into an AnimatorSet that plays them together with one duration, delay,
 * interpolator and start and end callbacks. Only animate starts anything. The shift builders read
 * the view's current translation and size when called, so calling them before layout gives
 * zero-sized moves.
 */
package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BaseInterpolator

const val FAST_ANIMATION_DURATION_MS = 150L

const val EXTRA_FAST_ANIMATION_DURATION_MS = 100L

const val DEFAULT_ANIMATION_DURATION_MS = 250L

val accelerateInterpolator = AccelerateInterpolator()

inline fun <T : Animator> Array<T>.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    crossinline onAnimationStart: () -> Unit = {},
    crossinline onAnimationEnd: () -> Unit = {},
    startDelay: Long = 0L,
    crossinline animationInProgressCallback: (isInProgress: Boolean) -> Unit = { _ -> },
    interpolator: BaseInterpolator = accelerateInterpolator
): AnimatorSet? {
    // An empty array returns null and no callbacks fire, so callers must handle a missing set.
    if (isEmpty()) return null
    return AnimatorSet().apply {
        // The set's duration and interpolator are applied to every child, replacing values the
        // builders set, such as the 250 ms from animateAlpha.
        this.duration = duration
        this.startDelay = startDelay
        playTogether(*this@animate)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                onAnimationStart.invoke()
                animationInProgressCallback(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                onAnimationEnd.invoke()
                animationInProgressCallback(false)
            }

            // A cancelled set is followed by onAnimationEnd, which runs the end callback and
            // reports not-in-progress once, so callers leave their in-progress state the same way
            // whether the set finished or was cancelled.
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        this.interpolator = interpolator
        start()
    }
}

/**
 * Wraps the receiver in a one-element array; the interpolator cannot be chosen here, so the set
 * uses accelerateInterpolator.
 */
inline fun <reified T : Animator> T.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    crossinline onAnimationStart: () -> Unit = {},
    crossinline onAnimationEnd: () -> Unit = {},
    startDelay: Long = 0L,
    crossinline animationInProgressCallback: (isInProgress: Boolean) -> Unit = { _ -> }
) = arrayOf(this).animate(duration, onAnimationStart, onAnimationEnd, startDelay, animationInProgressCallback)

fun View.animateAlpha(alpha: Float): ValueAnimator {
    return ObjectAnimator.ofFloat(this, "alpha", alpha)
        .apply {
            duration = DEFAULT_ANIMATION_DURATION_MS
            interpolator = accelerateInterpolator
        }
}

fun View.animateAlpha(fromAlpha: Float, toAlpha: Float): ValueAnimator {
    return ObjectAnimator.ofFloat(this, "alpha", fromAlpha, toAlpha)
        .apply {
            duration = DEFAULT_ANIMATION_DURATION_MS
            interpolator = accelerateInterpolator
        }
}

/**
 * An empty collection gives an empty array, which animate turns into null.
 */
fun Collection<View>.animateAlpha(alpha: Float): Array<ValueAnimator> {
    val result = mutableListOf<ValueAnimator>()
    forEach { view ->
        result.add(
            ObjectAnimator.ofFloat(view, "alpha", alpha).apply {
                duration = DEFAULT_ANIMATION_DURATION_MS
                interpolator = accelerateInterpolator
            }
        )
    }
    return result.toTypedArray()
}

/**
 * Writes each animated value straight into translationX from an update listener, so the view moves
 * on every frame without a layout pass.
 */
private fun prepareXShiftAnimator(
    view: View,
    xShiftRange: FloatArray
): ValueAnimator {
    return ValueAnimator.ofFloat(*xShiftRange).apply {
        interpolator = accelerateInterpolator
        addUpdateListener {
            view.translationX = it.animatedValue as Float
        }
    }
}

private fun prepareYShiftAnimator(
    view: View,
    yShiftRange: FloatArray
): ValueAnimator {
    return ValueAnimator.ofFloat(*yShiftRange).apply {
        interpolator = accelerateInterpolator
        addUpdateListener {
            view.translationY = it.animatedValue as Float
        }
    }
}

fun View.shiftToTopAnimator(): ValueAnimator {
    // Moves up by the full height from the current offset, for example translationY 20 and height
    // 100 animates from 20 to -80.
    return prepareYShiftAnimator(this, floatArrayOf(translationY, translationY + (this.height * -1.0f)))
}

fun View.shiftToBottomAnimator(): ValueAnimator {
    return prepareYShiftAnimator(this, floatArrayOf(translationY, translationY + this.height))
}

/**
 * Fades to opaque while moving left by measuredWidth plus additionalShift, for example
 * translationX 0, width 200 and shift 10 animates from 0 to -210.
 */
fun View.fadeInLeft(additionalShift: Float = 0f): Array<ValueAnimator> {
    return arrayOf(
        animateAlpha(1f),
        prepareXShiftAnimator(
            this,
            floatArrayOf(translationX, translationX - measuredWidth - additionalShift)
        )
    )
}

/**
 * Fades out while moving right by the same distance, 0 to 210 in the same example.
 */
fun View.fadeOutLeft(additionalShift: Float = 0f): Array<ValueAnimator> {
    return arrayOf(
        animateAlpha(0f),
        prepareXShiftAnimator(
            this,
            floatArrayOf(translationX, translationX + measuredWidth + additionalShift)
        )
    )
}

/**
 * Combines only two animators of one type into an array ready for animate.
 */
inline operator fun <reified T : Animator> T.plus(animator: T): Array<T> {
    return arrayOf(this, animator)
}

/**
 * end() jumps the animator to its final values and fires its end listeners, so the view is left at
 * the end state rather than mid-way.
 */
fun Animator.stopIfRunning() {
    if (isRunning) {
        end()
        cancel()
    }
}

/**
 * Gives one animator per view, each starting from that view's own translationY.
 */
fun List<View>.translateYAnimators(yShift: Float): Array<ValueAnimator> {
    return map { it.translateYAnimator(yShift) }.toTypedArray()
}

fun View.translateYAnimator(yShift: Float): ValueAnimator {
    return prepareYShiftAnimator(
        this,
        floatArrayOf(translationY, translationY + yShift)
    )
}

/**
 * Takes absolute positions, unlike translateYAnimator, which adds yShift to the current
 * translationY.
 */
fun View.yShiftAnimator(startPosition: Float, endPosition: Float): ValueAnimator =
    prepareYShiftAnimator(this, floatArrayOf(startPosition, endPosition))
