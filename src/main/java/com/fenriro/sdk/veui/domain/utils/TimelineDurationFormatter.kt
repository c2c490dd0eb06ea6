package com.fenriro.sdk.veui.domain.utils

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

internal class TimelineDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        // Tenths are rounded, not truncated. 950 to 999 ms round to 10 and carry a second.
        var deciSeconds = ((durationMs % 1_000).toFloat() / 100).roundToLong()
        //20sec 999ms is 21sec 0sec 0ms
        var secondCarry = 0
        if (deciSeconds == 10L) {
            deciSeconds = 0L
            secondCarry = 1
        }
        // The carry can push seconds to 60, e.g. 59_960 ms gives 59 + 1.
        var seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60 + secondCarry
        //20min 59sec 999ms is 21min 0sec 0ms
        var minuteCarry = 0
        if (seconds >= 60) {
            seconds %= 60
            minuteCarry = 1
        }

        var minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60 + minuteCarry
        //1h 59min 59sec 999ms is 2h 0min 0sec 0ms
        var hourCarry = 0
        // Minutes reach 60 only through the carry, since the remainder is at most 59.
        if (minutes == 60L) {
            minutes %= 60
            hourCarry = 1
        }

        // The hour carry is added before wrapping at 24.
        val hours = (TimeUnit.MILLISECONDS.toHours(durationMs) + hourCarry) % 24
        //23h 59min 59sec 999ms is 0h 0min 0sec 0ms

        return if (hours != 0L) String.format("%d:%02d:%02d.%d", hours, minutes, seconds, deciSeconds) else String.format("%d:%02d.%d", minutes, seconds, deciSeconds)
    }
}
