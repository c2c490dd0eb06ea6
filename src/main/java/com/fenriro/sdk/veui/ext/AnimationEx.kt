/*
 * Builds animators for a view's bottom margin and uniform scale, and stops a running animator by
 * jumping it to its end.
 */
package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.fenriro.sdk.core.ui.ext.accelerateInterpolator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R

fun View.bottomMarginAnimator(from: Int, to: Int): ValueAnimator = ValueAnimator.ofInt(from, to).also {
    // The animator is stored on the view under tag_current_animator but not started; the caller
    // must start it.
    setTag(R.id.tag_current_animator, it)
    it.addUpdateListener { valueAnimator ->
        updateMargin(bottom = valueAnimator.animatedValue as Int)
    }
    it.duration = 250L
    it.interpolator = accelerateInterpolator
}

/**
 * Starts from the current scaleY, so scaleX snaps to that value on the first frame.
 */
fun View.scaleAnimator(targetScale: Float): ValueAnimator = ValueAnimator.ofFloat(scaleY, targetScale).also { animator ->
    animator.interpolator = accelerateInterpolator
    animator.addUpdateListener {
        scaleX = it.animatedValue as Float
        scaleY = it.animatedValue as Float
    }
}

fun Animator.stopIfRunning() {
    if (isRunning) {
        // end() applies the final value before cancel(), so the view is left at its target.
        end()
        cancel()
    }
}
