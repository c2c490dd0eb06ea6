/*
 * Koin definition that creates a new CaptionResultsParser on every invoke and ignores both the
 * scope and any passed parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionResultsParserDefinition : Function2<Scope, ParametersHolder, CaptionResultsParser> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CaptionResultsParser {
        return CaptionResultsParser()
    }
}
