/*
 * Koin definition that resolves ExternalSdkAnalyticsReceiver to EmptyExternalSdkAnalyticsReceiver
 * and ignores both the scope and the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.EmptyExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyExternalSdkAnalyticsReceiverDefinition : Function2<Scope, ParametersHolder, ExternalSdkAnalyticsReceiver> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ExternalSdkAnalyticsReceiver {
        // This value is referenced by name rather than constructed, so invoke builds no new
        // receiver.
        return EmptyExternalSdkAnalyticsReceiver
    }
}
