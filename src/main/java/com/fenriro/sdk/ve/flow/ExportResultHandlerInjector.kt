/*
 * Looks up an ExportResultHandler in the Koin container of the given ComponentCallbacks on each
 * invocation, passing the stored qualifier and parameters, with the parameters cast to Koin's
 * ParametersHolder factory type.
 */
package com.fenriro.sdk.ve.flow

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ExportResultHandlerInjector(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<*>?
) : () -> ExportResultHandler {
    override operator fun invoke(): ExportResultHandler =
        componentCallbacks.getKoin().get(ExportResultHandler::class, qualifier, parameters as (() -> ParametersHolder)?)
}
