package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.VideoTimeIntervalFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import unnamed.DiParametersHolder
import unnamed.DiScope
import unnamed.context

internal object VideoTimeIntervalFormatterDefinition : (DiScope, DiParametersHolder) -> DurationFormatter {
    /**
     * Declared as DurationFormatter like the hands-free formatters, so resolving it relies on a
     * qualifier rather than type.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder): DurationFormatter = VideoTimeIntervalFormatter(
        context = scope.context()
    )
}
