package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.ve.flow.analytics.FenriroAnalyticsReporter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.GlobalScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Replaces the registered analytics reporters with the Fenriro reporter on the IO dispatcher.
 */
internal val analyticsReportersSetupDefinition: Function2<Scope, ParametersHolder, Job> = { scope, _ ->
    GlobalScope.launch(context = CoroutineDispatcherProvider.IO) {
        // The definition returns the launched Job at once, and the reporters are swapped later on
        // the IO dispatcher.
        with(InternalSdkAnalytics) {
            // Clearing first leaves only the Fenriro reporter and prevents duplicates if this
            // definition runs again.
            clearReporters()
            add(
                FenriroAnalyticsReporter(
                    sender = FenriroLicenseManager,
                    analyticConverter = scope.get(
                        InternalSdkAnalytics.InternalAnalyticsEventConverter::class,
                        null,
                        null
                    ),
                )
            )
        }
    }
}
