package com.fenriro.sdk.veui.domain

/**
 * Produces display names for drafts from their same-day index and creation time.
 */
interface DraftNameGenerator {
    /**
     * @param sameDayIndex index of current draft in series of drafts saved
     * on the same day
     * @param creationTimestampMs creation draft timestamp in ms
     */
    fun provide(sameDayIndex: Int, creationTimestampMs: Long): String
}
