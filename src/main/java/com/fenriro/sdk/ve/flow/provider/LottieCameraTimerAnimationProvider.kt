/*
 * Shows the camera countdown with a Lottie animation played in reverse, built once and cached so
 * that later calls control the same view. provideView must run first: before it, animate, pause,
 * cancel and setCallback do nothing.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.cameraui.data.CameraTimerAnimationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.ve.flow.R

class LottieCameraTimerAnimationProvider : CameraTimerAnimationProvider {

    companion object {
        private const val MAX_TIMER_DURATION_MS = 10 * 1000L // 10 sec
    }

    private var animationView: LottieAnimationView? = null

    private fun buildView(context: Context) =
        LottieAnimationView(context)
            .apply {
                val sizePx = resources.getDimensionPixelSize(
                    com.fenriro.sdk.ve.flow.R.dimen.camera_timer_animation_size
                )
                layoutParams = FrameLayout.LayoutParams(
                    sizePx,
                    sizePx
                ).apply {
                    gravity = Gravity.CENTER
                }

                setAnimation(
                    com.fenriro.sdk.ve.flow.R.raw.camera_timer_animation
                )

                // A negative speed plays the animation backwards, so it runs from the set progress
                // down toward the start.
                speed = -1.0f

                animationView = this
            }


    override fun provideView(context: Context): LottieAnimationView {
        return animationView ?: buildView(context)
    }

    override fun pause() {
        animationView?.pauseAnimation()
    }

    override fun animate(state: TimerEntry) {
        // Durations above 10000 ms throw IllegalArgumentException.
        require(state.durationMs <= MAX_TIMER_DURATION_MS) { "timer duration > 10 sec" }
        animationView?.apply {
            playAnimation()
            // Set after playback starts, the start point is the duration's share of 10 s: 3000 ms
            // gives 0.3, and 10000 ms gives 1.0, the end of the animation.
            progress = state.durationMs.toFloat() / MAX_TIMER_DURATION_MS
        }
    }

    override fun cancel() {
        animationView?.cancelAnimation()
    }

    override fun isInProgress(): Boolean {
        return animationView?.isAnimating ?: false
    }

    override fun setCallback(listener: AnimatorCallback?) {
        animationView?.apply {
            // Clearing the listeners first leaves only the latest one attached.
            removeAllAnimatorListeners()
            addAnimatorListener(listener)
        }
    }
}
