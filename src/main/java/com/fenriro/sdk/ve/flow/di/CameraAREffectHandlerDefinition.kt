/*
 * Builds the camera's CameraAREffectHandler for Koin by resolving its collaborators from the given
 * scope. Most of them are looked up by type. The order providers and the IO dispatcher are looked
 * up by name qualifiers, so those names must match how they are registered, or Koin fails to
 * resolve them. The masks assets path is read from CameraConfig. The storage effects directory
 * path is read from ArEffectsResourceManager.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.qualifier

internal object CameraAREffectHandlerDefinition : Function2<Scope, ParametersHolder, CameraAREffectHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraAREffectHandler {
        val cameraConfig = scope.get<CameraConfig>()
        // The repository is not resolved directly: ArEffectsRepositoryProvider builds it from the
        // value registered under the prioritizedMasks qualifier.
        return CameraAREffectHandler(
            sdkManagerProvider = scope.get(),
            context = scope.get(),
            maskEffectsAssetsPath = cameraConfig.fenriroMasksAssetsPath,
            arEffectsRepository = scope.get<ArEffectsRepositoryProvider>()
                .provide(scope.get(qualifier("prioritizedMasks"))),
            colorFilterOrderProvider = scope.get(qualifier("colorFilterOrderProvider")),
            maskOrderProvider = scope.get(qualifier("maskOrderProvider")),
            ioDispatcher = scope.get(qualifier("ioDispatcher")),
            effectPlayerActionDataManager = scope.get(),
            externalSdkAnalyticsDispatcher = scope.get(),
            storageEffectsDir = scope.get<ArEffectsResourceManager>().storageEffectsDir.path
        )
    }
}
