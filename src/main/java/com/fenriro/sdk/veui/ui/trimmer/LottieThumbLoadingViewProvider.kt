/*
 * Supplies a centered, endlessly looping Lottie loading animation. The view is built on the first
 * request and cached, so later calls return that same view whatever context they pass.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.veui.R

internal class LottieThumbLoadingViewProvider : ViewProvider {

    private var animationView: LottieAnimationView? = null

    private fun buildView(
        context: Context,
    ): LottieAnimationView {
        return LottieAnimationView(context)
            .apply {
                setAnimation(R.raw.thumbs_loading_animation)
                layoutParams = FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
                repeatCount = ValueAnimator.INFINITE
                scaleType =  ImageView.ScaleType.FIT_XY
                // Playback starts as soon as the view is built, before it is attached anywhere.
                playAnimation()
            }.also {
                // Cached so provideView reuses it; the view keeps the context from the first call.
                animationView = it
            }
    }

    override fun provideView(context: Context) : LottieAnimationView {
        return animationView ?: buildView(context)
    }
}
