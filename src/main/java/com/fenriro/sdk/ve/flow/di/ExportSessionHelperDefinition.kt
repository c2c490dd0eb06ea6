/*
 * Maps the export module's ExportSessionHelper type to the flow's own FlowExportSessionHelper when
 * Koin resolves it.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.flow.session.FlowExportSessionHelper


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportSessionHelperDefinition : Function2<Scope, ParametersHolder, ExportSessionHelper> {
    /**
     * The single constructor argument is resolved by type from the same scope, and the call
     * parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportSessionHelper =
        FlowExportSessionHelper(scope.get())

}
