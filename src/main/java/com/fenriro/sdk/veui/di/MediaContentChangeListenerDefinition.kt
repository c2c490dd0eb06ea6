/*
 * Serves MediaContentChangeListener requests with the EditorMediaContentLoader from the scope, so
 * change notifications go to that loader. The loader must itself be registered.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.MediaContentChangeListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaContentChangeListenerDefinition :
    Function2<Scope, ParametersHolder, MediaContentChangeListener> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaContentChangeListener {
        return scope.get<EditorMediaContentLoader>()
    }
}
