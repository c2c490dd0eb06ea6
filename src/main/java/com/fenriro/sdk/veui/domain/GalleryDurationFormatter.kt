/*
 * Turns a millisecond duration into a clock-style label and leaves out the hour field when it is
 * zero.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale

class GalleryDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        // Every field uses whole seconds rounded to the nearest, so 59_500 ms gives "01:00".
        val durationSec = (durationMs + 500) / 1000
        val minutes = durationSec / 60 % 60
        // Hours wrap at 24, so 90_000 s (25 h) is shown as 1:00:00.
        val hours = durationSec / 60 / 60 % 24

        val seconds = durationSec % 60

        // For example, 3_725_000 ms becomes 3725 s, which is shown as 1:02:05.
        return if (hours == 0L) {
            String.format(locale, "%02d:%02d", minutes, seconds)
        } else {
            String.format(locale, "%d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
