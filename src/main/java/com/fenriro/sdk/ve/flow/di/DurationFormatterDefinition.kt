/*
 * Koin definition that returns a new DurationFormatter built with no arguments, leaving the scope
 * and parameters unused.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DurationFormatterDefinition : (Scope, ParametersHolder) -> DurationFormatter {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = DurationFormatter()
}
