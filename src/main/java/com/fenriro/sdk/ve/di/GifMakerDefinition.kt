/*
 * Koin definition for GifMaker, which takes its FFmpeg from the scope.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.GifMaker
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GifMakerDefinition : Function2<Scope, ParametersHolder, GifMaker> {
    override fun invoke(scope: Scope, params: ParametersHolder): GifMaker {
        // FFmpeg is resolved with no qualifier or parameters, so an FFmpeg binding must be
        // registered in reach of this scope or resolution throws.
        return GifMaker(scope.get(FFmpeg::class, null, null))
    }
}
