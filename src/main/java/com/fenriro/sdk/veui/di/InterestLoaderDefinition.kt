/*
 * Returns a new InterestLoader for each Koin resolution, with no dependencies drawn from the scope
 * or parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.InterestLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InterestLoaderDefinition : Function2<Scope, ParametersHolder, InterestLoader> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): InterestLoader {
        return InterestLoader()
    }
}
