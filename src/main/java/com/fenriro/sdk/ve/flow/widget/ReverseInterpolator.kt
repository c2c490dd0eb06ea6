/*
 * Plays an animation backwards by flipping its progress.
 */
package com.fenriro.sdk.ve.flow.widget

import android.view.animation.Interpolator
import kotlin.math.abs

/**
 * Supports backward animations
 */
object ReverseInterpolator : Interpolator {
    /**
     * Maps input to 1 − input for inputs in [0, 1]: 0 becomes 1 and 0.25 becomes 0.75.
     */
    override fun getInterpolation(input: Float): Float {
        return abs(input - 1f)
    }
}
