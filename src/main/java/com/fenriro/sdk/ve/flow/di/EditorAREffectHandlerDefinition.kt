package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.veui.data.EditorAREffectHandler

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.core.qualifier.qualifier

internal object EditorAREffectHandlerDefinition :
    Function2<DiScope, DiParametersHolder, EditorAREffectHandler> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): EditorAREffectHandler {
        // oftenUsedEffectsSize and the "Beauty" group name are fixed here, not taken from the
        // scope. Repository and priority lookups reuse the camera handler's qualifiers.
        return EditorAREffectHandler(
            context = scope.get(),
            oftenUsedEffectsSize = 1000,
            groupingByEffectNames = "Beauty",
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>()
                .provide(scope.get(qualifier("prioritizedMasks"))),
            colorFiltersPriorities = scope.get(qualifier("colorFilterOrderProvider")),
            effectsPriorities = scope.get(qualifier("maskOrderProvider")),
            affectsToExcludeFromGrouping = scope.get(),
            sdkAnalytics = scope.get()
        )

    }

}
