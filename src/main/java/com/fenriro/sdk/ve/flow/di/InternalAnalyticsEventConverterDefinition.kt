package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.ve.analytics.FenriroAnalyticConverter


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object InternalAnalyticsEventConverterDefinition :
    Function2<DiScope, DiParametersHolder, InternalSdkAnalytics.InternalAnalyticsEventConverter> {
    override fun invoke(
        scope: DiScope,
        parameters: DiParametersHolder
    ): InternalSdkAnalytics.InternalAnalyticsEventConverter {
        // Both arguments are positional and resolved by type, so their order must follow the
        // FenriroAnalyticConverter constructor.
        return FenriroAnalyticConverter(scope.get(), scope.get())
    }
}
