/*
 * Gives empty defaults for every AnimatorListener callback, so implementers override only what
 * they need; onAnimationUpdate is not part of AnimatorListener and is never called by Animator on
 * its own.
 */
package com.fenriro.sdk.core.ui

import android.animation.Animator

interface AnimatorCallback : Animator.AnimatorListener {
    fun onAnimationUpdate(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
