package com.fenriro.sdk.ve.di

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.fenriro.sdk.core.CacheRegistry

/**
 * Evicts all registered caches when the OS reports memory pressure.
 */
internal class VeSdkKoinModuleMemoryCallback : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {
        // No-op for VE module's purposes
    }

    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
        // Any level from TRIM_MEMORY_RUNNING_LOW up, UI_HIDDEN included, evicts every cache; only
        // RUNNING_MODERATE keeps them.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            CacheRegistry.evictAll()
        }
    }
}
