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

/**
 * Every StoriesMaker dependency is looked up by type alone, with no qualifier and no parameters.
 */
internal object ImageToVideoMakerDefinition : Function2<Scope, ParametersHolder, ImageToVideoMaker> {
    override operator fun invoke(
        `$this$single`: Scope,
        it: ParametersHolder,
    ): ImageToVideoMaker {
        // Arguments are positional and must follow StoriesMaker's constructor order; the Android
        // context is resolved from the same scope.
        return StoriesMaker(
            `$this$single`.get(EditorSessionHelper::class, null, null),
            `$this$single`.get(EditorConfig::class, null, null),
            `$this$single`.get(MediaSizeResolver::class, null, null),
            `$this$single`.get(MediaResolutionProvider::class, null, null),
            `$this$single`.get(AspectRatioProvider::class, null, null),
            `$this$single`.androidContext(),
        )
    }
}
