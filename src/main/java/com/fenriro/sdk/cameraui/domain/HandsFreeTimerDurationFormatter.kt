/*
 * Formats a duration as truncated whole seconds through the context's string resource, ignoring
 * the locale argument; 1999 ms yields 1.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class HandsFreeTimerDurationFormatter(
    private val context: Context
) : DurationFormatter {
    override fun format(durationMs: Long, locale: Locale): String {
        val passedSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        return context.getString(R.string.hands_free_timer_duration_formater, passedSeconds)
    }
}
