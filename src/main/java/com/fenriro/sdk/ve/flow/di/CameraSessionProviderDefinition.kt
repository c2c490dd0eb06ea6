/*
 * Builds a camera session provider for a Koin scope from the scope's session parameters provider;
 * any parameters passed to the definition are ignored.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.data.SessionParamsProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val cameraSessionProviderDefinition: Function2<Scope, ParametersHolder, CameraSessionProvider> = { scope, _ ->
    CameraSessionProvider(
        sessionParamsProvider = scope.get(SessionParamsProvider::class, null, null)
    )
}
