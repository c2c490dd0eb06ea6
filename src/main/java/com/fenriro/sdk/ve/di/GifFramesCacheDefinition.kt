/*
 * Factory function for the GIF frames cache. Koin calls it with a scope and parameters, both
 * unused, and it returns a DefaultGifFramesCache typed as GifFramesCache.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.media.DefaultGifFramesCache
import com.fenriro.sdk.ve.media.GifFramesCache
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GifFramesCacheDefinition : Function2<Scope, ParametersHolder, GifFramesCache> {
    override fun invoke(scope: Scope, params: ParametersHolder): GifFramesCache {
        // Each call of this factory creates a new DefaultGifFramesCache.
        return DefaultGifFramesCache()
    }
}
