/*
 * Assembles a captions processor from four scoped dependencies: a Context, the
 * FFmpegAudioProcessor, a captions loader and a caption results parser, each resolved by class
 * with no qualifier.
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.ve.processing.FFmpegAudioProcessor
import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The Context is resolved by class here, not through androidContext(), so whichever Context
 * definition the scope exposes is used.
 */
internal val captionsProcessorDefinition: Function2<Scope, ParametersHolder, CaptionsProcessor> = { scope, _ ->
    CaptionsProcessor(
        context = scope.get(Context::class, null, null),
        audioProcessor = scope.get(FFmpegAudioProcessor::class, null, null),
        loader = scope.get(CaptionsLoader::class, null, null),
        parser = scope.get(CaptionResultsParser::class, null, null),
    )
}
