/*
 * Orders timed effects by timeline start, latest first.
 */
package com.fenriro.sdk.veui.ui.editing

import com.fenriro.sdk.veui.domain.effects.TimedEffect

internal class StartOnTimelineDescending : Comparator<TimedEffect> {
    /**
     * The arguments are swapped, so a start of 500 sorts before 200.
     */
    override fun compare(a: TimedEffect, b: TimedEffect) =
        compareValues(b.startOnTimelineMs, a.startOnTimelineMs)
}
