package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageConverter
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// ImageConverter
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda29 : Function2<DiScope, DiParametersHolder, ImageConverter> {
    /**
     * Every call pulls the context, size resolver, resolution provider and aspect ratio provider
     * from the scope, so all four must be bound.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ImageConverter {
        return ImageConverter(
            scope.androidContext(),
            scope.get<MediaSizeResolver>(),
            scope.get<MediaResolutionProvider>(),
            scope.get<AspectRatioProvider>(),
        )
    }

}
