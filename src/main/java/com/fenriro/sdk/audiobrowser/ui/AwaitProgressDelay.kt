/*
 * Suspends the calling coroutine for 300 milliseconds; cancellation ends it early.
 */
package com.fenriro.sdk.audiobrowser.ui

import kotlinx.coroutines.delay

internal suspend fun awaitProgressDelay() {
    delay(300L)
}
