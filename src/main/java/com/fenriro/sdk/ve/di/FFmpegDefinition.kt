/*
 * Koin definition that builds FFmpeg from the Android context held by the Koin scope.
 * GifMakerDefinition resolves this binding.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.processing.FFmpeg
import kotlin.jvm.functions.Function2
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FFmpegDefinition : Function2<Scope, ParametersHolder, FFmpeg> {
    override fun invoke(scope: Scope, params: ParametersHolder): FFmpeg {
        // androidContext() needs Koin to have been started with an Android context, or this call
        // fails.
        return FFmpeg(scope.androidContext())
    }
}
