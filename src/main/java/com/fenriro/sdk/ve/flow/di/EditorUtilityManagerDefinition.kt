/*
 * Koin definition that answers EditorUtilityManager with a new EmptyUtilityManager on every
 * invoke, taking nothing from the scope or the passed parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Provide implementation of [EditorUtilityManager]
 */
internal object EditorUtilityManagerDefinition : Function2<Scope, ParametersHolder, EditorUtilityManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorUtilityManager {
        return EmptyUtilityManager()
    }
}
