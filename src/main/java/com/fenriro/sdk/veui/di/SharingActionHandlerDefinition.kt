/*
 * Koin definition returning a new SharingActionHandler, which needs no dependencies, so the scope
 * and parameters passed in are ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharingActionHandlerDefinition : (Scope, ParametersHolder) -> SharingActionHandler {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SharingActionHandler = SharingActionHandler()
}
