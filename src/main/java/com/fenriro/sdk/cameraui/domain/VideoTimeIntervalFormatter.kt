/*
 * Formats a millisecond duration as localized minute and second strings, leaving out a part that
 * is zero.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class VideoTimeIntervalFormatter(private val context: Context) : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        // The sub-second remainder is cut off, so 1999 ms shows as 1 second.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        val minutesValue = seconds / 60
        val secondsValue = seconds % 60

        val minutesString = context.getString(R.string.video_time_interval_formatter_minutes, minutesValue)
        val secondsString = context.getString(R.string.video_time_interval_formatter_seconds, secondsValue)

        // Example: 125000 ms gives 2 minutes and 5 seconds joined by a space, 120000 ms gives only
        // minutes, and under one second gives the seconds string for 0.
        return when {
            minutesValue == 0L && secondsValue == 0L -> secondsString
            minutesValue > 0L && secondsValue > 0L -> minutesString + " " + secondsString
            minutesValue != 0L -> minutesString
            else -> secondsString
        }
    }
}
