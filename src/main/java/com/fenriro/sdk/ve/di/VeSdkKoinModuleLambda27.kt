package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFmpeg
import kotlin.jvm.functions.Function2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeSdkKoinModuleLambda27 : Function2<DiScope, DiParametersHolder, FFmpeg> {
    override fun invoke(scope: DiScope, params: DiParametersHolder): FFmpeg {
        // FFmpeg takes the Android context resolved from this scope, not from the parameters.
        return FFmpeg(scope.androidContext())
    }
}
