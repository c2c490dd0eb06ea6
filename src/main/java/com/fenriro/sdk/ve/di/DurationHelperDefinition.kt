/*
 * Koin definition function that returns a new DurationHelper on each invoke. It draws nothing from
 * the scope and ignores the parameters.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.ve.ext.DurationHelper
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DurationHelperDefinition : Function2<Scope, ParametersHolder, DurationHelper> {
    override fun invoke(scope: Scope, params: ParametersHolder): DurationHelper {
        return DurationHelper()
    }
}
