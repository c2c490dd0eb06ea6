/*
 * Koin definition that builds FFprobe from the scope's Android context, the same way
 * FFmpegDefinition builds FFmpeg. The parameters go unused, and each invoke makes a new FFprobe.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFprobe
import kotlin.jvm.functions.Function2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FFprobeDefinition : Function2<Scope, ParametersHolder, FFprobe> {
    override fun invoke(scope: Scope, params: ParametersHolder): FFprobe {
        return FFprobe(scope.androidContext())
    }
}
