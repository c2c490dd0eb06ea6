/*
 * Koin definition that builds a VideoTimeIntervalFormatter from the Android context held by the
 * Koin scope and returns it typed as the DurationFormatter interface.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.VideoTimeIntervalFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object VideoTimeIntervalFormatterDefinition : (Scope, ParametersHolder) -> DurationFormatter {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormatter = VideoTimeIntervalFormatter(
        context = scope.androidContext()
    )
}
