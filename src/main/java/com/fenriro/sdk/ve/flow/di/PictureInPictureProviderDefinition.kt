/*
 * Koin definition that supplies PictureInPictureProvider as a new
 * ExoPlayerPictureInPictureProvider on every invoke and takes no dependencies from the scope or
 * parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.ve.pip.ExoPlayerPictureInPictureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PictureInPictureProviderDefinition : Function2<Scope, ParametersHolder, PictureInPictureProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PictureInPictureProvider {
        return ExoPlayerPictureInPictureProvider()
    }
}
