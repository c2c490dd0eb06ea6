/*
 * A Koin definition function that answers every request for a CameraTimerActionProvider with the
 * hands-free implementation.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.domain.HandsFreeTimerActionProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provides a [HandsFreeTimerActionProvider] as the [CameraTimerActionProvider].
 */
internal object CameraTimerActionProviderDefinition :
    Function2<Scope, ParametersHolder, CameraTimerActionProvider> {
    /**
     * The scope and parameters go unused, so this binding depends on no other registration.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CameraTimerActionProvider =
        HandsFreeTimerActionProvider()
}
