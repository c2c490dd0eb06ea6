package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object DurationFormatterDefinition : (DiScope, DiParametersHolder) -> DurationFormatter {
    /**
     * Needs no context, unlike the hands-free and interval formatter definitions.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder) = DurationFormatter()
}
