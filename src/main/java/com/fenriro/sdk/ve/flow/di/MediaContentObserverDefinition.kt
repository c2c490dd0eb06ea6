/*
 * Koin definition that builds an EditorMediaContentObserver from two scope lookups, each typed by
 * the constructor parameter at that position, and exposes it as MediaContentObserver.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.mediacontent.EditorMediaContentObserver
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaContentObserverDefinition : (Scope, ParametersHolder) -> MediaContentObserver {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MediaContentObserver = EditorMediaContentObserver(
        scope.get(),
        scope.get()
    )
}
