/*
 * Koin definition that supplies the ExportBundleProvider binding as an
 * ExtendedExportBundleProvider instead of a default implementation.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.flow.export.ExtendedExportBundleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provide custom implementation of [ExportBundleProvider].
 */
internal object ExtendedExportBundleProviderDefinition : Function2<Scope, ParametersHolder, ExportBundleProvider> {
    override fun invoke(diScope: Scope, diParametersHolder: ParametersHolder): ExportBundleProvider {
        // The session helper and session serializer are resolved from the calling scope by type,
        // so both must already be registered there.
        return ExtendedExportBundleProvider(
            sessionHelper = diScope.get(),
            sessionSerializer = diScope.get()
        )
    }
}
