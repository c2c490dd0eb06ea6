/*
 * Formats a duration as whole seconds plus tenths through the context's string resource; the
 * locale argument is ignored.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class HandsFreeTimelineDurationFormatter(
    private val context: Context
) : DurationFormatter {
    override fun format(durationMs: Long, locale: Locale): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        val passedMs = durationMs % 1000
        // Keeps only the tenths digit, so 2345 ms yields 2 seconds and 3 tenths.
        val passed100Ms = passedMs / 100
        return context.getString(
            R.string.hands_free_timeline_duration_formater,
            seconds,
            passed100Ms
        )
    }
}
