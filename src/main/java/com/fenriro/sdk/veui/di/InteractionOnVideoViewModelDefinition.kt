package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

private val InteractionOnVideoViewModelDefinition = module {
    viewModel {
        // Shares the "taskDelayMs" binding with EditorStickersViewModel, so both read the same
        // delay.
        InteractionOnVideoViewModel(
            interestLoader = get(),
            taskDelayMs = get(qualifier("taskDelayMs"))
        )
    }
}
