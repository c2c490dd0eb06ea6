/*
 * Resolves a MediaNavigationProcessor from Koin through the given ComponentCallbacks when invoked,
 * using the stored qualifier and parameters; nothing is cached here, so each call makes a new
 * container lookup.
 */
package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

import com.fenriro.sdk.core.domain.MediaNavigationProcessor

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MediaNavigationProcessorInjector(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<*>?
) : () -> MediaNavigationProcessor {
    /**
     * The parameters arrive untyped and are cast to the ParametersHolder-producing function that
     * Koin's get expects.
     */
    override operator fun invoke(): MediaNavigationProcessor =
        componentCallbacks.getKoin().get(MediaNavigationProcessor::class, qualifier, parameters as (() -> ParametersHolder)?)
}
