/*
 * Gives Koin an ExportResultHandler built with no dependencies, so the scope and parameters go
 * unused and each invocation creates a new instance.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.ExportResultHandler


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportResultHandlerDefinition :
    Function2<Scope, ParametersHolder, ExportResultHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportResultHandler {
        return ExportResultHandler()
    }
}
