/*
 * Koin definition that wraps an ffmpeg dependency from the scope in a new FFmpegAudioProcessor,
 * ignoring definition parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FFmpegAudioProcessorDefinition : Function2<Scope, ParametersHolder, FFmpegAudioProcessor> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): FFmpegAudioProcessor = FFmpegAudioProcessor(
        ffmpeg = scope.get()
    )
}
