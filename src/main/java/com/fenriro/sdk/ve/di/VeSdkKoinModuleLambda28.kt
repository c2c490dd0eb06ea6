package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFprobe
import kotlin.jvm.functions.Function2
import unnamed.AndroidContextResolver
import unnamed.DiParametersHolder
import unnamed.DiScope

internal object VeSdkKoinModuleLambda28 : Function2<DiScope, DiParametersHolder, FFprobe> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): FFprobe {
        // FFprobe is built the same way as FFmpeg, from the scope's Android context.
        return FFprobe(AndroidContextResolver.resolve(scope))
    }
}
