package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.analytics.EmptyExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object EmptyExternalSdkAnalyticsReceiverDefinition : Function2<DiScope, DiParametersHolder, ExternalSdkAnalyticsReceiver> {

    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ExternalSdkAnalyticsReceiver {
        // Returns the shared object, so every resolution yields the same receiver rather than a
        // new one.
        return EmptyExternalSdkAnalyticsReceiver
    }
}
