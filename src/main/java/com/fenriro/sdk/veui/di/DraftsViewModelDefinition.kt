/*
 * Builds a DraftsViewModel for Koin from the given scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel

import org.koin.core.qualifier.qualifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DraftsViewModelDefinition : Function2<Scope, ParametersHolder, DraftsViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DraftsViewModel = with(scope) {
        // The dialog provider comes from the "draftOptionsDialog" named definition; the draft
        // manager is resolved by type alone.
        DraftsViewModel(
            draftOptionsDialogProvider = get(qualifier("draftOptionsDialog")),
            draftManager = get()
        )
    }
}
