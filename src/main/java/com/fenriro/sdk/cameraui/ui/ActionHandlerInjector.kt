package com.fenriro.sdk.cameraui.ui

import android.content.ComponentCallbacks
import com.fenriro.sdk.core.domain.ActionHandler
import unnamed.KoinHolder
import unnamed.Qualifier

// Lazily resolves an ActionHandler from the component's dependency container.
public class ActionHandlerInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<*>?
) : Function0<ActionHandler> {

    /**
     * Each call queries the container again; nothing is cached here. Null qualifier and parameters
     * pass through.
     */
    override fun invoke(): ActionHandler =
        KoinHolder.getKoin(callbacks).resolve(ActionHandler::class, qualifier, parameters)
}
