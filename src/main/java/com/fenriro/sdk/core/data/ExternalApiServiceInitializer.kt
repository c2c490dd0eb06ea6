package com.fenriro.sdk.core.data

import android.os.Bundle

/**
 * Interface defines entry point to initialize external services.
 */
fun interface ExternalApiServiceInitializer {

    /**
     * Initializes external services with the given extras.
     */
    fun initialize(extras: Bundle)
}
