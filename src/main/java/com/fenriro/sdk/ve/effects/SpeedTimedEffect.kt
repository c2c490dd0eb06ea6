/*
 * Times a speed drawable and exposes its speed. By default it ends at window 0 with time
 * Int.MAX_VALUE, while a visual effect's default end window is Int.MAX_VALUE.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

class SpeedTimedEffect(
    drawable: SpeedEffectDrawable,
    startTimeBundle: TimeBundle = TimeBundle(0, 0),
    startTotal: Int = 0,
    endTimeBundle: TimeBundle = TimeBundle(0, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE
) : TypedTimedEffect<SpeedEffectDrawable>(
    drawable,
    startTimeBundle.window,
    startTimeBundle.time,
    startTotal,
    endTimeBundle.window,
    endTimeBundle.time,
    endTotal
) {
    val speedValue: Float get() = drawable.speed

    override fun toString(): String {
        return "SpeedTimedEffect{${super.toString()}"
    }
}
