package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.StorageProviderFactory


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * This compiles only because DraftManager is a StorageProviderFactory, so no separate factory
 * object is built.
 */
internal object StorageProviderFactoryDefinition :
    Function2<DiScope, DiParametersHolder, StorageProviderFactory> {
    // The draft manager also serves as the storage provider factory.
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): StorageProviderFactory =
        scope.get<DraftManager>()
}
