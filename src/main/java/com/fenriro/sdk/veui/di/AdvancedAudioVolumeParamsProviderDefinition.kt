/*
 * Koin definition that builds an AdvancedAudioVolumeParamsProvider from a context and an effects
 * repository, both resolved from the calling scope by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AdvancedAudioVolumeParamsProviderDefinition :
    Function2<Scope, ParametersHolder, AdvancedAudioVolumeParamsProvider> {
    /**
     * Definition parameters are ignored, and each call constructs a new provider.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AdvancedAudioVolumeParamsProvider = AdvancedAudioVolumeParamsProvider(
        context = scope.get(),
        effectsRepository = scope.get()
    )
}
