package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// ConfirmationDialogProvider
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda32 : Function2<DiScope, DiParametersHolder, ConfirmationDialogProvider> {
    /**
     * Confirmation dialogs use the editor variant, and nothing from the scope or parameters is
     * passed into it.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): ConfirmationDialogProvider {
        return EditorConfirmationDialogProvider()
    }

}
