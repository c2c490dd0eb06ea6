package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.ve.analytics.FenriroAnalyticConverter


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InternalAnalyticsEventConverterDefinition :
    Function2<Scope, ParametersHolder, InternalSdkAnalytics.InternalAnalyticsEventConverter> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): InternalSdkAnalytics.InternalAnalyticsEventConverter {
        // Both arguments are positional and resolved by type, so their order must follow the
        // FenriroAnalyticConverter constructor.
        return FenriroAnalyticConverter(scope.get(), scope.get())
    }
}
