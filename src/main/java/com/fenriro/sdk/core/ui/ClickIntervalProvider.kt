package com.fenriro.sdk.core.ui

/**
 * Process-wide holder of one ClickInterval, NORMAL by default, which set replaces for all readers.
 */
object ClickIntervalProvider {
    private var interval: ClickInterval = ClickInterval.NORMAL

    fun obtainInterval() = interval

    fun set(interval: ClickInterval) {
        ClickIntervalProvider.interval = interval
    }
}
