package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFmpeg
import kotlin.jvm.functions.Function2
import unnamed.AndroidContextResolver
import unnamed.DiParametersHolder
import unnamed.DiScope

internal object VeSdkKoinModuleLambda27 : Function2<DiScope, DiParametersHolder, FFmpeg> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): FFmpeg {
        // FFmpeg takes the Android context resolved from this scope, not from the parameters.
        return FFmpeg(AndroidContextResolver.resolve(scope))
    }
}
