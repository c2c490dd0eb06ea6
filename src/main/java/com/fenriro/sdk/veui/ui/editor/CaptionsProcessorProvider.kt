/*
 * Resolves a CaptionsProcessor from the Koin scope of the given component callbacks, passing
 * through the optional qualifier and parameter producer.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor

import android.content.ComponentCallbacks
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CaptionsProcessorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CaptionsProcessor {
    /**
     * The scope and the instance are looked up again on every call, and nothing is cached here.
     */
    override fun invoke(): CaptionsProcessor = callbacks.getKoinScope()
        .get<CaptionsProcessor>(CaptionsProcessor::class, qualifier, parameters)
}
