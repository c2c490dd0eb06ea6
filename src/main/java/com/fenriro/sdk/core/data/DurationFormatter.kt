/*
 * Millisecond-to-text duration formatting using the default locale, with a factory for the default
 * implementation.
 */
package com.fenriro.sdk.core.data

import java.util.Locale

interface DurationFormatter {

    fun format(durationMs: Long, locale: Locale = Locale.getDefault()): String
}

fun DurationFormatter() : DurationFormatter = DefaultDurationFormatter()
