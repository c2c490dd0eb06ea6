/*
 * Produces a Koin ParametersHolder holding the single Boolean value true each time it is invoked.
 */
package com.fenriro.sdk.ve.flow.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object TrueFlagParametersDefinition : Function0<ParametersHolder> {
    override fun invoke(): ParametersHolder = parametersOf(true)
}
