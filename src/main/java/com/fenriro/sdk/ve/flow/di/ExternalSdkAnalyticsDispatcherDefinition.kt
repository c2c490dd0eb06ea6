package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object ExternalSdkAnalyticsDispatcherDefinition : Function2<DiScope, DiParametersHolder, ExternalSdkAnalyticsDispatcher> {

    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ExternalSdkAnalyticsDispatcher {
        // Sends events to whichever ExternalSdkAnalyticsReceiver the scope binds, such as the
        // empty receiver defined alongside.
        return ExternalSdkAnalyticsDispatcher(scope.get<ExternalSdkAnalyticsReceiver>())
    }
}
