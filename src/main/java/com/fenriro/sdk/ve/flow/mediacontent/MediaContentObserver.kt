package com.fenriro.sdk.ve.flow.mediacontent

/**
 * Watches the device's media while the flow runs.
 */
interface MediaContentObserver {
    fun registerContentObservers()

    fun unregisterContentObservers()
}
