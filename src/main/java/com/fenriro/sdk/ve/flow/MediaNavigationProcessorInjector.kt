package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

import com.fenriro.sdk.core.domain.MediaNavigationProcessor

import unnamed.ue
import unnamed.uh6

/**
 * Looks up MediaNavigationProcessor on every call, never caching it; null qualifier or parameters
 * pass through.
 */
class MediaNavigationProcessorInjector(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: uh6?,
    private val parameters: Function0<*>?
) : () -> MediaNavigationProcessor {
    override operator fun invoke(): MediaNavigationProcessor =
        ue.a(componentCallbacks).e(MediaNavigationProcessor::class, qualifier, parameters)
}
