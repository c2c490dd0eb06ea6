/*
 * Koin definition that builds a HandsFreeTimelineDurationFormatter from the Android context held
 * by the Koin scope and exposes it only through the DurationFormatter interface.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.domain.HandsFreeTimelineDurationFormatter
import com.fenriro.sdk.core.data.DurationFormatter

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object HandsFreeTimelineDurationFormatterDefinition : (Scope, ParametersHolder) -> DurationFormatter {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DurationFormatter = HandsFreeTimelineDurationFormatter(
        context = scope.androidContext()
    )
}
