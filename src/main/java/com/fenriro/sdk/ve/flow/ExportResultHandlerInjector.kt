package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin as getDiScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier as uh6

/**
 * Looks up again on every invoke; qualifier and parameters pass through unchanged, null included.
 */
class ExportResultHandlerInjector(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: uh6?,
    private val parameters: Function0<*>?
) : () -> ExportResultHandler {
    override operator fun invoke(): ExportResultHandler =
        componentCallbacks.getDiScope().get(ExportResultHandler::class, qualifier, parameters as (() -> ParametersHolder)?)
}
