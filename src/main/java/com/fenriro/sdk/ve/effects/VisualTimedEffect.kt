/*
 * Times a visual drawable, by default from window 0, time 0 to Int.MAX_VALUE in every end field,
 * and can copy itself.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle

class VisualTimedEffect(
    drawable: VisualEffectDrawable,
    startTimeBundle: TimeBundle = TimeBundle(0, 0),
    startTotal: Int = 0,
    endTimeBundle: TimeBundle = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE
) : TypedTimedEffect<VisualEffectDrawable>(
    drawable,
    startTimeBundle.window,
    startTimeBundle.time,
    startTotal,
    endTimeBundle.window,
    endTimeBundle.time,
    endTotal
),
    Copyable<VisualTimedEffect> {

    override fun toString(): String {
        return "VisualTimedEffect{${super.toString()}"
    }

    /**
     * The drawable is copied only when it is Copyable and its copy is a VisualEffectDrawable.
     * Otherwise the new effect shares the same drawable. Times come from the current fields, so
     * earlier setStart or setEnd calls carry over to the copy.
     */
    override fun createCopy(): VisualTimedEffect {
        val resourceCopy = (drawable as? Copyable<*>)?.createCopy() as? VisualEffectDrawable ?: drawable

        return VisualTimedEffect(
            resourceCopy,
            TimeBundle(startWindow, startTime),
            startTotal,
            TimeBundle(endWindow, endTime),
            endTotal
        )
    }
}
