/*
 * Builds the FenriroEffectPlayerActionDataManager that Koin serves as
 * EffectPlayerActionDataManager. It points the manager at the storage effects directory from
 * ArEffectsResourceManager, the same directory path the camera AR effect handler receives.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.ArEffectsResourceManager
import com.fenriro.sdk.core.domain.EffectPlayerActionDataManager
import com.fenriro.sdk.ve.flow.FenriroEffectPlayerActionDataManager


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EffectPlayerActionDataManagerDefinition :
    Function2<Scope, ParametersHolder, EffectPlayerActionDataManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): EffectPlayerActionDataManager {
        return FenriroEffectPlayerActionDataManager(
            context = scope.get(),
            storageEffectsDir = scope.get<ArEffectsResourceManager>().storageEffectsDir.path,
            imageConverter = scope.get()
        )
    }
}
