/*
 * Fetches a DurationFormatter from the Koin container reached through the component callbacks,
 * using the optional qualifier and parameters. It repeats the lookup on each call rather than
 * caching the result.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.data.DurationFormatter
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectDurationFormatter(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> DurationFormatter {

    override fun invoke(): DurationFormatter =
        callbacks.getKoin().get(DurationFormatter::class, qualifier, parameters)
}
