/*
 * Names drafts by their creation date, formatted in the device's default locale, and appends the
 * same-day index in parentheses from the second draft on.
 */
package com.fenriro.sdk.veui.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class DefaultDraftNameGenerator : DraftNameGenerator {

    private val dateFormatter = SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.getDefault())

    override fun provide(sameDayIndex: Int, creationTimestampMs: Long): String {
        val creationDate = Date(creationTimestampMs)
        val formattedDate = dateFormatter.format(creationDate)
        return when {
            // An index of 1 or below gives the bare date, while index 3 gives the date followed by
            // "(3)".
            sameDayIndex > 1 -> "$formattedDate($sameDayIndex)"
            else -> formattedDate
        }
    }

    private companion object {
        private const val DATE_FORMAT_PATTERN = "dd MMM yyyy"
    }
}
