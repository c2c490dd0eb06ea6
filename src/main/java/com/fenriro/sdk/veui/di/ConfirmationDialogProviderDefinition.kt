/*
 * Supplies the ConfirmationDialogProvider binding; it resolves nothing from the scope, ignores its
 * parameters and returns a fresh EditorConfirmationDialogProvider, so callers see only the
 * ConfirmationDialogProvider interface.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// ConfirmationDialogProvider
// -------------------------------------------

internal object ConfirmationDialogProviderDefinition : Function2<Scope, ParametersHolder, ConfirmationDialogProvider> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConfirmationDialogProvider {
        return EditorConfirmationDialogProvider()
    }

}
