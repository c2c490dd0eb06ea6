/*
 * Shows the camera countdown with a themed TimerCounterAnimationView that is built once and
 * cached, so every later call controls the same view. provideView must run first: before it,
 * animate, cancel and setCallback do nothing and isInProgress returns false.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout

import androidx.appcompat.view.ContextThemeWrapper

import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.TimerCounterAnimationView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

class DefaultCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    companion object {
        private const val MAX_TIMER_DURATION_MS = 10 * 1000L // 10 sec
    }

    private var animationView: TimerCounterAnimationView? = null

    /**
     * The view is styled through the theme attribute cameraTimerAnimationStyle and sized as a
     * centered square.
     */
    private fun buildView(context: Context) =
        TimerCounterAnimationView(
            ContextThemeWrapper(
                context,
                context.getResIdFromAttr(R.attr.cameraTimerAnimationStyle)
            )
        ).apply {
            val sizePx = context.resources.getDimensionPixelSize(
                com.fenriro.sdk.ve.flow.R.dimen.camera_timer_animation_size
            )
            layoutParams = FrameLayout.LayoutParams(
                sizePx,
                sizePx
            ).apply {
                gravity = Gravity.CENTER
            }
            animationView = this
        }

    override fun provideView(context: Context): TimerCounterAnimationView {
        return animationView ?: buildView(context)
    }

    /**
     * Left empty, so a running countdown keeps going when pause is called.
     */
    override fun pause() {}

    override fun animate(state: TimerEntry) {
        // Durations over 10000 ms throw IllegalArgumentException, for example 12000, while exactly
        // 10000 is accepted.
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }
        animationView?.playAnimation(state.durationMs, true)
    }

    override fun cancel() {
        // Only a running animation is cancelled, so calling this while idle has no effect.
        if (isInProgress()) {
            animationView?.cancelAnimation()
        }
    }

    override fun isInProgress(): Boolean {
        return animationView?.isAnimating() ?: false
    }

    override fun setCallback(listener: AnimatorCallback?) {
        animationView?.setAnimatorListener(listener)
    }
}
