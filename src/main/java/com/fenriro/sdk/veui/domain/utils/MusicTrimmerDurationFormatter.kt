/*
 * Formats a millisecond duration as unpadded minutes, two-digit seconds and one tenths digit, with
 * an hours field when hours modulo 24 are nonzero.
 */
package com.fenriro.sdk.veui.domain.utils

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class MusicTrimmerDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        val hours = TimeUnit.MILLISECONDS.toHours(durationMs) % 24
        val mins = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60
        val secs = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60
        // Tenths are truncated, not rounded: 61,250 ms gives 2 and prints 1:01.2.
        val fraction = durationMs % 1_000 / 100

        return if (hours != 0L) String.format("%d:%02d:%02d.%d", hours, mins, secs, fraction) else String.format("%d:%02d.%d", mins, secs, fraction)
    }
}
