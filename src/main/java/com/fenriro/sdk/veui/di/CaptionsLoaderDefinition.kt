package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsLoader
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the Fenriro loader; captionsService is resolved by the type of the constructor parameter, with
 * no qualifier.
 */
internal object CaptionsLoaderDefinition : Function2<Scope, ParametersHolder, CaptionsLoader> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): CaptionsLoader = FenriroCaptionsLoader(
        captionsService = scope.get()
    )
}
