/*
 * Answers SimpleMediaDataProvider requests with the EditorMediaContentLoader resolved from the
 * scope, so the same loader also acts as the gallery's media data source.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SimpleMediaDataProviderDefinition :
    Function2<Scope, ParametersHolder, SimpleMediaDataProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SimpleMediaDataProvider {
        return scope.get<EditorMediaContentLoader>()
    }
}
