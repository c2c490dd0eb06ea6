package com.fenriro.sdk.core.data

import java.util.Locale

interface DurationFormatter {

    fun format(durationMs: Long, locale: Locale): String
}

/**
 * Lets callers write DurationFormatter() as if constructing the interface.
 */
fun DurationFormatter() : DurationFormatter = DefaultDurationFormatter()
