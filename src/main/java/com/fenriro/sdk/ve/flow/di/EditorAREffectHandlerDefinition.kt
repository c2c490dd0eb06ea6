/*
 * Builds the editor's EditorAREffectHandler for Koin. It uses the same prioritizedMasks-based
 * repository and named order providers as the camera handler. It also passes two fixed arguments:
 * a color effect type id of 1000 and the mask name "Beauty".
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.veui.data.EditorAREffectHandler


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.qualifier

internal object EditorAREffectHandlerDefinition :
    Function2<Scope, ParametersHolder, EditorAREffectHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorAREffectHandler {
        // The repository comes from ArEffectsRepositoryProvider, given the value registered under
        // the prioritizedMasks qualifier, instead of being resolved by type.
        return EditorAREffectHandler(
            context = scope.get(),
            colorEffectTypeId = 1000,
            maskBeauty = "Beauty",
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>()
                .provide(scope.get(qualifier("prioritizedMasks"))),
            colorFilterOrderProvider = scope.get(qualifier("colorFilterOrderProvider")),
            maskOrderProvider = scope.get(qualifier("maskOrderProvider")),
            colorGenerator = scope.get(),
            externalSdkAnalyticsDispatcher = scope.get()
        )

    }

}
