/*
 * Produces a fresh Koin parameters holder carrying one Boolean, false, on every call.
 */
package com.fenriro.sdk.veui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal object DefaultParametersHolderFactory : () -> ParametersHolder {
    override fun invoke(): ParametersHolder = parametersOf(false)
}
