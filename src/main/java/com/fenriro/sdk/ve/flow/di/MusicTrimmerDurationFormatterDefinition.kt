package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.utils.MusicTrimmerDurationFormatter

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object MusicTrimmerDurationFormatterDefinition : (DiScope, DiParametersHolder) -> DurationFormatter {
    /**
     * The declared return type widens this to DurationFormatter, so it resolves under that
     * interface.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder): DurationFormatter = MusicTrimmerDurationFormatter()
}
