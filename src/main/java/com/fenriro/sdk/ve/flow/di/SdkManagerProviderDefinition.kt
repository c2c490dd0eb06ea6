/*
 * Builds the SdkManagerProvider binding as an SdkManagerProviderImpl. It uses the application
 * context plus the AR effect player and picture-in-picture providers, all resolved from the Koin
 * scope.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application

import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.pip.PictureInPictureProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.android.sdk.camera.SdkManagerProviderImpl

internal object SdkManagerProviderDefinition : Function2<Scope, ParametersHolder, SdkManagerProvider> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SdkManagerProvider {
        // Application must be bound in the scope, or Koin throws here.
        val application: Application = scope.get(Application::class, null, null)
        // The application context, not the Application object, is what the implementation
        // receives.
        return SdkManagerProviderImpl(
            application.getApplicationContext(),
            scope.get(AREffectPlayerProvider::class, null, null),
            scope.get(PictureInPictureProvider::class, null, null),
        )
    }
}
