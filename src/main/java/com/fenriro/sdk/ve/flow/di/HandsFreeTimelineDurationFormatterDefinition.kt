package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.HandsFreeTimelineDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.android.ext.koin.androidContext as context

internal object HandsFreeTimelineDurationFormatterDefinition : (DiScope, DiParametersHolder) -> DurationFormatter {
    /**
     * Returns the shared DurationFormatter type, like other formatter definitions here, so lookups
     * need a qualifier to pick this one.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder): DurationFormatter = HandsFreeTimelineDurationFormatter(
        context = scope.context()
    )
}
