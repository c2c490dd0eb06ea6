/*
 * Builds the ImageConverter from the Android context plus MediaSizeResolver,
 * MediaResolutionProvider and AspectRatioProvider, all resolved from the same scope; each must be
 * bound there, or its get call throws before construction.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageConverter
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// ImageConverter
// -------------------------------------------

internal object ImageConverterDefinition : Function2<Scope, ParametersHolder, ImageConverter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ImageConverter {
        // The arguments follow the ImageConverter constructor's positional order.
        return ImageConverter(
            scope.androidContext(),
            scope.get<MediaSizeResolver>(),
            scope.get<MediaResolutionProvider>(),
            scope.get<AspectRatioProvider>(),
        )
    }

}
