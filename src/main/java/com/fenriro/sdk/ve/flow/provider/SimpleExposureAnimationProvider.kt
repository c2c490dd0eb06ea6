/*
 * Draws the camera exposure indicator and animates it: the view shrinks, overshoots partly back,
 * holds, then grows to full size while fading out. provideView builds and caches the view, and the
 * lazy animator set is built on the first call to animateStartExposure or animateCancelExposure.
 * That set binds its animators to whatever animationView holds at that moment, so provideView has
 * to run before the first start or cancel. The listener reads animationView on each callback to
 * show the view when a run starts and hide it when the run ends or is cancelled.
 */
package com.fenriro.sdk.ve.flow.provider

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider

internal class SimpleExposureAnimationProvider : CameraExposureAnimationProvider {
    private var animationView: View? = null
    /**
     * LazyThreadSafetyMode.NONE skips locking, so if two threads touch it first at the same time,
     * the set could be built twice.
     */
    private val exposureAnimation: AnimatorSet by lazy(LazyThreadSafetyMode.NONE) { createExposureAnimation() }

    private fun createExposureAnimation(): AnimatorSet {
        val valueDurationFirst = 150L
        val valueDurationSecond = 350L

        // Alpha is only animated in the final phase, so the view stays fully opaque while it
        // shrinks and overshoots.
        val alphaAnimator = ObjectAnimator.ofFloat(animationView, View.ALPHA, 1F, 0F)

        val scaleXAnimator1 = ObjectAnimator.ofFloat(animationView, View.SCALE_X, 1F, 0.25F)
        val scaleYAnimator1 = ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 1F, 0.25F)

        val scaleXAnimator2 = ObjectAnimator.ofFloat(animationView, View.SCALE_X, 0.25F, 0.5F)
        val scaleYAnimator2 = ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 0.25F, 0.5F)

        val scaleXAnimator3 = ObjectAnimator.ofFloat(animationView, View.SCALE_X, 0.5F, 1F)
        val scaleYAnimator3 = ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 0.5F, 1F)

        // First step: both axes shrink from 1 to 0.25 over 150 ms.
        val focusAnimator1 = AnimatorSet().apply {
            playTogether(scaleXAnimator1, scaleYAnimator1)
            duration = valueDurationFirst
        }

        // Second step: both axes grow from 0.25 to 0.5 over 350 ms, overshooting 0.5 before
        // settling.
        val focusAnimator2 = AnimatorSet().apply {
            playTogether(scaleXAnimator2, scaleYAnimator2)
            interpolator = OvershootInterpolator()
            duration = valueDurationSecond
        }
        // Runs the two steps back to back, so the whole shrink-and-bounce takes 500 ms.
        val focusSetAnimator = AnimatorSet().apply {
            playSequentially(focusAnimator1, focusAnimator2)
        }

        val finalValuesAnimator = AnimatorSet().apply {
            playTogether(
                alphaAnimator,
                scaleXAnimator3,
                scaleYAnimator3
            )
            interpolator = AccelerateInterpolator()
            duration = 250
        }

        // The final phase depends on both a 1000 ms delay and focusSetAnimator, and both begin
        // when the set starts. It therefore begins at max(1000, 500) = 1000 ms and runs 250 ms,
        // for 1250 ms in all.
        return AnimatorSet().apply {
            play(finalValuesAnimator)
                .after(1000)
                .after(focusSetAnimator)
            addListener(object : AnimatorListenerAdapter() {
                // Alpha is reset because the previous run ended at 0. Scale needs no reset, since
                // the first animators start from an explicit value of 1.
                override fun onAnimationStart(animation: Animator) {
                    animationView?.apply {
                        alpha = 1f
                        visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    animationView?.apply {
                        visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    animationView?.apply {
                        visibility = View.INVISIBLE
                    }
                }
            })
        }
    }

    override fun animateStartExposure() {
        exposureAnimation.start()
    }

    override fun animateCancelExposure() {
        exposureAnimation.cancel()
    }

    /**
     * Returns the cached view if one exists, so repeated calls give the same instance that the
     * animations target.
     */
    override fun provideView(context: Context): View = animationView
        ?: buildView(context)

    /**
     * Builds a square view sized from a dimension resource and hidden until a run starts. The view
     * is stored so the animators and listener can reach it.
     */
    private fun buildView(context: Context): View {
        val viewSize = context.resources.getDimensionPixelSize(R.dimen.camera_exposure_view_size)

        val view = View(context)

        val layoutParams = ViewGroup.LayoutParams(viewSize, viewSize)
        view.layoutParams = layoutParams
        view.visibility = View.INVISIBLE
        animationView = view

        return view
    }
}
