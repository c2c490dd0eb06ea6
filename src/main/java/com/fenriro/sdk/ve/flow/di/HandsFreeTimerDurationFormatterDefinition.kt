package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.HandsFreeTimerDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import unnamed.DiParametersHolder
import unnamed.DiScope
import unnamed.context

internal object HandsFreeTimerDurationFormatterDefinition : (DiScope, DiParametersHolder) -> DurationFormatter {
    /**
     * Exposed as DurationFormatter, the same type as sibling definitions, so only a qualifier
     * tells this one apart.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder): DurationFormatter = HandsFreeTimerDurationFormatter(
        context = scope.context()
    )
}
