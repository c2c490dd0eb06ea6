/*
 * Builds and starts an AnimatorSet that plays the given animators together. Each public animate
 * form only adapts its callbacks and defaults before handing off to playTogether. playTogether
 * sets the duration, delay and interpolator, attaches one listener and starts the set. The
 * returned set is already running, so a caller can keep it to cancel it.
 */
package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.AnimatorSet

/**
 * Forms of [animate] with the callback names the screens use: [onStart]/[doOnStart] when the
 * animation starts, [onEnd]/[doOnEnd] when it ends (also after a cancel), [doOnCancel] when it is
 * cancelled, [onAnimationProgressListener] with true while it runs. The animators play together
 * and start at once; null when there are none.
 */
inline fun Array<out Animator>.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    crossinline onStart: () -> Unit = {},
    crossinline onEnd: () -> Unit = {},
    startDelay: Long = 0L,
    crossinline onAnimationProgressListener: (Boolean) -> Unit = {}
): AnimatorSet? = playTogether(this, duration, { onStart() }, { onEnd() }, {}, { onAnimationProgressListener(it) }, startDelay)

fun Animator.animate(
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    doOnStart: () -> Unit = {},
    doOnEnd: () -> Unit = {},
    doOnCancel: () -> Unit = {}
): AnimatorSet? = playTogether(arrayOf(this), duration, doOnStart, doOnEnd, doOnCancel, {})

fun animate(
    animators: Array<out Animator>,
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    onStart: () -> Unit = {},
    onEnd: () -> Unit = {}
): AnimatorSet? = playTogether(animators, duration, onStart, onEnd, {}, {})

fun animate(
    vararg animators: Animator,
    duration: Long = DEFAULT_ANIMATION_DURATION_MS,
    onStart: () -> Unit = {},
    onEnd: () -> Unit = {},
    doOnEnd: () -> Unit = {}
): AnimatorSet? = playTogether(animators, duration, onStart, { onEnd(); doOnEnd() }, {}, {})

@PublishedApi
internal fun playTogether(
    animators: Array<out Animator>,
    duration: Long,
    onStart: () -> Unit,
    onEnd: () -> Unit,
    onCancel: () -> Unit,
    onProgress: (Boolean) -> Unit,
    startDelay: Long = 0L
): AnimatorSet? {
    // With no animators nothing is built or started, and no callback runs, not even onEnd.
    if (animators.isEmpty()) return null
    return AnimatorSet().apply {
        // The set passes its duration and interpolator on to every child, replacing what the
        // animators had.
        this.duration = duration
        this.startDelay = startDelay
        interpolator = accelerateInterpolator
        playTogether(*animators)
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                onStart()
                onProgress(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd()
                onProgress(false)
            }

            // After a cancel the framework also calls onAnimationEnd, so a cancelled set runs
            // onCancel, then onEnd, then onProgress(false).
            override fun onAnimationCancel(animation: Animator) = onCancel()

            override fun onAnimationRepeat(animation: Animator) {}
        })
        start()
    }
}
