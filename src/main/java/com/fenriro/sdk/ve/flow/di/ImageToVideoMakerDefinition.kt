/*
 * Binds ImageToVideoMaker to a StoriesMaker. The StoriesMaker is built from five bindings resolved
 * from the Koin scope plus the Android context. The invoke parameters are ignored, so every
 * instance is assembled from whatever the scope currently holds.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.managers.StoriesMaker


import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ImageToVideoMakerDefinition : Function2<Scope, ParametersHolder, ImageToVideoMaker> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ImageToVideoMaker {
        // Arguments are positional, in StoriesMaker's constructor order. Each one is the
        // unqualified default binding of its type. A missing binding, or a Koin start without an
        // Android context, makes resolution throw before construction.
        return StoriesMaker(
            scope.get(EditorSessionHelper::class, null, null),
            scope.get(EditorConfig::class, null, null),
            scope.get(MediaSizeResolver::class, null, null),
            scope.get(MediaResolutionProvider::class, null, null),
            scope.get(AspectRatioProvider::class, null, null),
            scope.androidContext(),
        )
    }
}
