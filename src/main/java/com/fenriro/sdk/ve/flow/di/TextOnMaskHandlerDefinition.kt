package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.TextOnMaskHandlerImpl
import com.fenriro.sdk.core.data.TextOnMaskHandler

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object TextOnMaskHandlerDefinition : Function2<DiScope, DiParametersHolder, TextOnMaskHandler> {
    /**
     * Both arguments are unqualified scope lookups typed by TextOnMaskHandlerImpl's constructor;
     * call parameters are ignored.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TextOnMaskHandler =
        TextOnMaskHandlerImpl(
            scope.get(),
            scope.get()
        )
}
