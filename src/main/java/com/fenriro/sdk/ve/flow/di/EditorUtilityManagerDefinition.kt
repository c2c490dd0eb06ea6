package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Provide implementation of [EditorUtilityManager]
 */
internal object EditorUtilityManagerDefinition : Function2<DiScope, DiParametersHolder, EditorUtilityManager> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): EditorUtilityManager {
        // The default is the empty manager, built fresh per call; scope and parameters go unused.
        return EmptyUtilityManager()
    }
}
