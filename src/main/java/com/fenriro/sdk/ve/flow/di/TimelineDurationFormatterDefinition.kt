package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.utils.TimelineDurationFormatter
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Each invocation returns a new TimelineDurationFormatter; the scope and parameters are never
 * read.
 */
internal object TimelineDurationFormatterDefinition : Function2<DiScope, DiParametersHolder, DurationFormatter> {
    override fun invoke(diScope: DiScope, diParametersHolder: DiParametersHolder): DurationFormatter {
        return TimelineDurationFormatter()
    }
}
