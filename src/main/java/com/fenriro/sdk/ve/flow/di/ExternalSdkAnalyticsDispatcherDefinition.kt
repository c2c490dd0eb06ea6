/*
 * Koin definition that builds an ExternalSdkAnalyticsDispatcher around the
 * ExternalSdkAnalyticsReceiver resolved from the same scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExternalSdkAnalyticsDispatcherDefinition : Function2<Scope, ParametersHolder, ExternalSdkAnalyticsDispatcher> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalSdkAnalyticsDispatcher {
        // A receiver definition must be reachable from this scope, or the get call throws.
        return ExternalSdkAnalyticsDispatcher(scope.get<ExternalSdkAnalyticsReceiver>())
    }
}
