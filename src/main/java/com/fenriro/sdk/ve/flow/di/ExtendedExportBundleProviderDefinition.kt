package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.flow.export.ExtendedExportBundleProvider
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Provide custom implementation of [ExportBundleProvider].
 */
internal object ExtendedExportBundleProviderDefinition : Function2<DiScope, DiParametersHolder, ExportBundleProvider> {
    override fun invoke(diScope: DiScope, diParametersHolder: DiParametersHolder): ExportBundleProvider {
        // Both collaborators are resolved from the same scope this definition is invoked with; the
        // parameters are ignored.
        return ExtendedExportBundleProvider(
            sessionHelper = diScope.get(),
            sessionSerializer = diScope.get()
        )
    }
}
