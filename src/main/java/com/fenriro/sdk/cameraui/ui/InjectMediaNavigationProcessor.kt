package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import unnamed.KoinHolder
import unnamed.Qualifier

class InjectMediaNavigationProcessor(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> Any?)?
) : () -> MediaNavigationProcessor {

    /**
     * Each call repeats the Koin lookup with the stored qualifier and parameters; nothing is kept
     * here.
     */
    override fun invoke(): MediaNavigationProcessor =
        KoinHolder.koinOf(callbacks).get(MediaNavigationProcessor::class, qualifier, parameters)
}
