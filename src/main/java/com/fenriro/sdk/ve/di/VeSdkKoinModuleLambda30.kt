package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.GifMaker
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda30 : Function2<DiScope, DiParametersHolder, GifMaker> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): GifMaker {
        // GifMaker reuses the scope's FFmpeg, so FFmpeg must be resolvable here first.
        return GifMaker(scope.get(FFmpeg::class, null, null) as FFmpeg)
    }
}
