package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.ve.pip.ExoPlayerPictureInPictureProvider
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object PictureInPictureProviderDefinition : Function2<DiScope, DiParametersHolder, PictureInPictureProvider> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): PictureInPictureProvider {
        // Builds a new ExoPlayer-backed provider on every call; scope and parameters are not read.
        return ExoPlayerPictureInPictureProvider()
    }
}
