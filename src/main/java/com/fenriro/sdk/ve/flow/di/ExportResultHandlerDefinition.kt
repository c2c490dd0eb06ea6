package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.ExportResultHandler


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object ExportResultHandlerDefinition :
    Function2<DiScope, DiParametersHolder, ExportResultHandler> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ExportResultHandler {
        // A new handler with no dependencies is created each time this definition is invoked.
        return ExportResultHandler()
    }
}
