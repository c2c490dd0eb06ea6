package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

private val EditorStickersViewModelDefinition = module {
    viewModel {
        // taskDelayMs uses the same "taskDelayMs" binding as InteractionOnVideoViewModel, so
        // changing it affects both.
        EditorStickersViewModel(
            stickerLoader = get(),
            taskDelayMs = get(qualifier("taskDelayMs")),
            gifPickerConfigurations = get()
        )
    }
}
