package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.flow.session.FlowExportSessionHelper


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object ExportSessionHelperDefinition : Function2<DiScope, DiParametersHolder, ExportSessionHelper> {
    /**
     * Exposes the flow session helper under the export module's ExportSessionHelper type, with one
     * scope dependency.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ExportSessionHelper =
        FlowExportSessionHelper(scope.get())

}
