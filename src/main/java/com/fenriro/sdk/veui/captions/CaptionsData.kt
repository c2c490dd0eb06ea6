/*
 * Holds one caption's text with its start and end times, keyed by a UUID.
 */
package com.fenriro.sdk.veui.captions

import java.util.UUID

data class CaptionsData(
    val uuid: UUID,

    /**
     * start time
     */
    val startTime: Long,
    /**
     * end time
     */
    val endTime: Long,
    val text: String
)
