package com.fenriro.sdk.core.data

import android.content.Context
import android.view.View
import com.fenriro.sdk.core.ui.AnimatorCallback

/**
 * A view that shows an animation (e.g. the voice recording countdown) and controls it.
 */
interface AnimationProvider<T : View> {
    fun provideView(context: Context): T
    fun setCallback(listener: AnimatorCallback?)
    fun animate()
    fun pause()
    fun cancel()
}
