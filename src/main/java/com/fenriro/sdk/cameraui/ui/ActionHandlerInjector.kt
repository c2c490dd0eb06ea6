/*
 * Wraps a Koin lookup of ActionHandler in a no-argument function, holding the component, qualifier
 * and parameters until invoke runs.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ActionHandler
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves an ActionHandler from the component's dependency container.
public class ActionHandlerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ActionHandler> {

    /**
     * Each call asks Koin again; Koin's get throws if no matching definition is registered.
     */
    override fun invoke(): ActionHandler =
        callbacks.getKoin().get(ActionHandler::class, qualifier, parameters)
}
