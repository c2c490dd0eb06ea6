/*
 * Provides the camera reset dialog provider, built on the scope's Context and exposed only through
 * the ResetDialogProvider interface.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val resetDialogProviderDefinition: Function2<Scope, ParametersHolder, ResetDialogProvider> = { scope, _ ->
    CameraResetDialogProvider(
        context = scope.get(Context::class, null, null),
    )
}
