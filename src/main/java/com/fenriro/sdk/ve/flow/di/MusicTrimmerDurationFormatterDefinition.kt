/*
 * Koin definition that creates a MusicTrimmerDurationFormatter with no arguments and returns it
 * typed as the shared DurationFormatter interface, leaving the scope and parameters unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.utils.MusicTrimmerDurationFormatter

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicTrimmerDurationFormatterDefinition : (Scope, ParametersHolder) -> DurationFormatter {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormatter = MusicTrimmerDurationFormatter()
}
