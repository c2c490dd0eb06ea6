package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.media.DefaultGifFramesCache
import com.fenriro.sdk.ve.media.GifFramesCache
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda40 : Function2<DiScope, DiParametersHolder, GifFramesCache> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): GifFramesCache {
        // Each call of this factory creates a new DefaultGifFramesCache.
        return DefaultGifFramesCache()
    }
}
