package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.TextOnMaskHandlerImpl
import com.fenriro.sdk.core.data.TextOnMaskHandler


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextOnMaskHandlerDefinition : Function2<Scope, ParametersHolder, TextOnMaskHandler> {
    /**
     * The camera hands it its AR effect handler as it is built; call parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TextOnMaskHandler =
        TextOnMaskHandlerImpl()
}
