/*
 * Pairs an effect drawable with a start and an end, each given as window, time and total, which
 * BaseTimedEffect stores. An effect's identity is its drawable's UUID.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import java.util.UUID

open class TypedTimedEffect<T : EffectDrawable>(
    val drawable: T,
    startWindow: Int,
    startTime: Int,
    startTotal: Int,
    endWindow: Int,
    endTime: Int,
    endTotal: Int,
) : BaseTimedEffect(startWindow, startTime, startTotal, endWindow, endTime, endTotal) {
    fun provideUuid() : UUID = drawable.uuid

    /**
     * Replaces all three end fields together from the bundle, with no check that the end stays
     * after the start.
     */
    fun setEnd(endTimeBundle: TimeBundle, endTotal: Int) {
        endWindow = endTimeBundle.window
        endTime = endTimeBundle.time
        this.endTotal = endTotal
    }

    fun setStart(startTimeBundle: TimeBundle, startTotal: Int) {
        startWindow = startTimeBundle.window
        startTime = startTimeBundle.time
        this.startTotal = startTotal
    }

    override fun toString(): String {
        return "drawable = $drawable + ${super.toString()}"
    }

}
