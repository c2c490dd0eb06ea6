/*
 * Koin definition function that builds a new ActionPerIntervalHandler, typed as ActionHandler, on
 * each call and reads neither its scope nor its parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.ActionPerIntervalHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ActionHandlerDefinition : Function2<Scope, ParametersHolder, ActionHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ActionHandler {
        return ActionPerIntervalHandler()
    }
}
