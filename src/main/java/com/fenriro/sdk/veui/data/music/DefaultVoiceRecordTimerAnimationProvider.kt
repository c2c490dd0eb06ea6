/*
 * Supplies a themed TimerCounterAnimationView for voice recording, creating it once and caching
 * it. setCallback, animate and cancel act only on the cached view, so each does nothing until
 * provideView has run. pause has no effect.
 */
package com.fenriro.sdk.veui.data.music

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.TimerCounterAnimationView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

internal class DefaultVoiceRecordTimerAnimationProvider :
    AnimationProvider<TimerCounterAnimationView> {

    private var animationView: TimerCounterAnimationView? = null

    /**
     * The style comes from a theme attribute, and the view gets a square size from a dimension,
     * centred in a FrameLayout parent. The result is stored in animationView, so later provideView
     * calls return this instance.
     */
    private fun buildView(context: Context): TimerCounterAnimationView {
        val styledContext = ContextThemeWrapper(
            context,
            context.getResIdFromAttr(
                R.attr.musicEditorVoiceRecordingTimerAnimationStyle
            )
        )
        return TimerCounterAnimationView(styledContext).apply {
            val buttonSize =
                context.resources.getDimensionPixelSize(R.dimen.voice_record_button_animation_size)
            layoutParams =
                FrameLayout.LayoutParams(buttonSize, buttonSize).apply {
                    gravity = Gravity.CENTER
                }
        }.also { animationView = it }
    }

    /**
     * The context is used only on the first call, and later calls return the cached view.
     */
    override fun provideView(context: Context): TimerCounterAnimationView =
        animationView ?: buildView(context)

    override fun setCallback(listener: AnimatorCallback?) {
        animationView?.setAnimatorListener(listener)
    }

    override fun pause() = Unit

    override fun animate() {
        // Starts a 3000 ms run of the timer animation.
        animationView?.playAnimation(
            3000L,
            true
        )
    }

    override fun cancel() {
        animationView?.apply {
            // Cancels only while the animation is running.
            if (isAnimating()) {
                cancelAnimation()
            }
        }
    }
}
