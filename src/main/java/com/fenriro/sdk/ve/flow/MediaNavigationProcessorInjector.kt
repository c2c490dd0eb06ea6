package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

import com.fenriro.sdk.core.domain.MediaNavigationProcessor

import org.koin.android.ext.android.getKoin as getDiScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier as uh6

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
        componentCallbacks.getDiScope().get(MediaNavigationProcessor::class, qualifier, parameters as (() -> ParametersHolder)?)
}
