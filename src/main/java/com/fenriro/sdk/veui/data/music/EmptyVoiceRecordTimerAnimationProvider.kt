/*
 * Provides no visible animation: provideView returns a cached View hidden with GONE, and animate
 * reports completion to the callback at once. Code that waits for the timer to end therefore
 * continues immediately.
 */
package com.fenriro.sdk.veui.data.music

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback

internal class EmptyVoiceRecordTimerAnimationProvider : AnimationProvider<View> {

    private var animationView: View? = null
    /**
     * Passed to callbacks as their Animator argument.
     */
    private val animator: Animator = ObjectAnimator()
    private var listener: AnimatorCallback? = null

    private fun buildView(context: Context): View {
        return View(context).apply {
            visibility = View.GONE
        }.also { animationView = it }
    }

    override fun provideView(context: Context): View = animationView ?: buildView(context)

    override fun setCallback(listener: AnimatorCallback?) {
        this.listener = listener
    }

    override fun pause() = Unit

    override fun animate() {
        listener?.onAnimationEnd(animator)
    }

    override fun cancel() {
        // Reports a cancel only while the animator is running.
        if (animator.isRunning) {
            listener?.onAnimationCancel(animator)
        }
    }
}
