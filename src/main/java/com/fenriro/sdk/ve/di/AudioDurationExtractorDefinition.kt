/*
 * Koin definition that builds the audio DurationExtractor. It differs from
 * VideoDurationExtractorDefinition only in passing false where that one passes true.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.media.DurationExtractor
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioDurationExtractorDefinition : Function2<Scope, ParametersHolder, DurationExtractor> {
    override fun invoke(scope: Scope, params: ParametersHolder): DurationExtractor {
        return DurationExtractor(false)
    }
}
