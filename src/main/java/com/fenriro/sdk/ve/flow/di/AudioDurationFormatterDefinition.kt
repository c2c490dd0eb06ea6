/*
 * Supplies Koin with a DurationFormatter implemented by AudioDurationFormatter, built directly
 * without resolving any other dependency from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.utils.AudioDurationFormatter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(diScope: Scope, diParametersHolder: ParametersHolder): DurationFormatter {
        return AudioDurationFormatter()
    }
}
