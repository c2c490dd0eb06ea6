/*
 * Supplies the internal analytics reporter for Koin. It creates a new InternalSdkReporter on each
 * call and exposes it only through the InternalAnalyticsReporter interface.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InternalAnalyticsReporterDefinition : Function2<Scope, ParametersHolder, InternalSdkAnalytics.InternalAnalyticsReporter> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): InternalSdkAnalytics.InternalAnalyticsReporter {
        return InternalSdkAnalytics.InternalSdkReporter()
    }
}
