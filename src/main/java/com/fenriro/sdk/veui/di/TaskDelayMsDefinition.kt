package com.fenriro.sdk.veui.di

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// Long value
// -------------------------------------------

internal object TaskDelayMsDefinition : Function2<Scope, ParametersHolder, Long> {
    /**
     * The Long bound as "taskDelayMs", fixed at 500 milliseconds.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Long {
        return 500L
    }

}
