/*
 * Formats a millisecond duration as m:ss, or as h:mm:ss when hours are nonzero.
 */
package com.fenriro.sdk.core.data

import java.util.Locale

class DefaultDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {

        // Rounds half up to whole seconds: 3,599,500 ms gives 3600 s, which formats as 1:00:00.
        val totalSeconds = durationMs / 1000 + if (durationMs % 1000 >= 500) 1 else 0
        val totalMinutes = totalSeconds / 60
        // Hours wrap modulo 24, so 25 hours shows as 1:00:00.
        val hours = totalMinutes / 60 % 24
        val minutes = totalMinutes % 60
        val seconds = totalSeconds % 60

        return if (hours != 0L)
            String.format(locale, "%d:%02d:%02d", hours, minutes, seconds)
        else
            String.format(locale, "%d:%02d", minutes, seconds)
    }

}
