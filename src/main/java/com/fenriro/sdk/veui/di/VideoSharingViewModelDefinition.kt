package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val VideoSharingViewModelDefinition = module {
    viewModel {
        // Each ViewModelStoreOwner gets its own instance, which survives configuration changes.
        VideoSharingViewModel(
            exportFlowManager = get()
        )
    }
}
