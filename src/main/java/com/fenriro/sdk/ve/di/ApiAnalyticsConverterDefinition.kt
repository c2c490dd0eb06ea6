/*
 * Acts as a Koin definition function that returns the API analytics event converter. It resolves
 * the converter's AspectsProvider from the given scope with no qualifier and no parameters, so a
 * failed lookup surfaces from this call.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.ve.analytics.ApiAnalyticsConverter
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ApiAnalyticsConverterDefinition : Function2<Scope, ParametersHolder, InternalSdkAnalytics.InternalAnalyticsEventConverter> {
    override fun invoke(scope: Scope, params: ParametersHolder): InternalSdkAnalytics.InternalAnalyticsEventConverter {
        // Wraps the scope's AspectsProvider in the analytics converter.
        return ApiAnalyticsConverter(
            scope.get(AspectsProvider::class, null, null)
        )
    }
}
