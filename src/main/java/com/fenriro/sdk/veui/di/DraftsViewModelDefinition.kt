package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.drafts.DraftsViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

private val DraftsViewModelDefinition = module {
    viewModel {
        // The dialog provider is looked up by the "draftOptionsDialog" qualifier, not by type
        // alone.
        DraftsViewModel(
            draftOptionsDialogProvider = get(qualifier("draftOptionsDialog")),
            draftManager = get()
        )
    }
}
