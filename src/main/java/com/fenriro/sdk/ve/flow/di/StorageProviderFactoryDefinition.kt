package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.StorageProviderFactory


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * This compiles only because DraftManager is a StorageProviderFactory, so no separate factory
 * object is built.
 */
internal object StorageProviderFactoryDefinition :
    Function2<Scope, ParametersHolder, StorageProviderFactory> {
    // The draft manager also serves as the storage provider factory.
    override fun invoke(scope: Scope, parameters: ParametersHolder): StorageProviderFactory =
        scope.get<DraftManager>()
}
