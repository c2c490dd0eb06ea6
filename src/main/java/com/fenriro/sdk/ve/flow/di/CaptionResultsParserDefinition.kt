package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.captions.CaptionResultsParser
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object CaptionResultsParserDefinition : Function2<DiScope, DiParametersHolder, CaptionResultsParser> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): CaptionResultsParser {
        // Takes no dependencies, so a fresh parser is built per call.
        return CaptionResultsParser()
    }
}
