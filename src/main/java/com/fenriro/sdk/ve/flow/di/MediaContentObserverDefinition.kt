package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.mediacontent.EditorMediaContentObserver
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object MediaContentObserverDefinition : (DiScope, DiParametersHolder) -> MediaContentObserver {
    /**
     * Both arguments are resolved by their declared parameter types, so their order follows
     * EditorMediaContentObserver's constructor.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder): MediaContentObserver = EditorMediaContentObserver(
        scope.get(),
        scope.get()
    )
}
