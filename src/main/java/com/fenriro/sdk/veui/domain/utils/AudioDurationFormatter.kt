/*
 * Formats a millisecond duration as zero-padded mm:ss, adding an hh: field only when the hour
 * count is nonzero.
 */
package com.fenriro.sdk.veui.domain.utils

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class AudioDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {

        // Hours wrap at 24, so 90,000,000 ms (25 h) prints 01:00:00 and exactly 24 h prints 00:00.
        val hours = TimeUnit.MILLISECONDS.toHours(durationMs) % 24
        val mins = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60
        val secs = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60

        return if (hours != 0L) String.format(locale, "%02d:%02d:%02d", hours, mins, secs) else String.format(locale, "%02d:%02d", mins, secs)
    }
}
