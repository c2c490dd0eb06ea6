/*
 * Builds and refreshes the views that show timed effects on a timeline, and supplies their colors
 * from a time scale in milliseconds per pixel.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.annotation.ColorInt

import com.fenriro.sdk.veui.domain.effects.TimedEffect

interface TimelineViewProvider {
    fun provideBackgroundOutlineResource(view: View): Int

    fun provideView(
        context: Context,
        info: TimedEffect,
        timeMsPerPixel: Double
    ): View

    fun updateViewIfNeeded(
        view: View,
        newEffect: TimedEffect,
        previousEffect: TimedEffect,
        timeMsPerPixel: Double
    )

    fun provideBackgroundColor(
        context: Context,
        timedEffect: TimedEffect,
        alpha: Int
    ): Int

    /**
     * Keeps the color's red, green and blue and replaces only its alpha; for example, an alpha of
     * 128 on opaque red gives half-transparent red.
     */
    fun mutateColor(@ColorInt original: Int, alpha: Int): Int {
        return Color.argb(
            alpha,
            Color.red(original),
            Color.green(original),
            Color.blue(original),
        )
    }
}
