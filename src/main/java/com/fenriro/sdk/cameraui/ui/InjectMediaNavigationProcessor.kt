/*
 * Obtains a MediaNavigationProcessor from the Koin container reachable from the component
 * callbacks, using the optional qualifier and parameters. Every call asks Koin again, so instance
 * reuse follows the Koin declaration, not this class.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectMediaNavigationProcessor(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> MediaNavigationProcessor {

    override fun invoke(): MediaNavigationProcessor =
        callbacks.getKoin().get(MediaNavigationProcessor::class, qualifier, parameters)
}
