package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

private val AutoCutViewModelDefinition = module {
    viewModel {
        // Uses androidApplication() instead of androidContext(). Koin casts the started context to
        // Application and fails if it is not one.
        AutoCutViewModel(
            context = androidApplication(),
            videoPlayerProvider = get(),
            mediaResolutionProvider = get(),
            mediaSizeResolver = get(),
            effectsRepository = get(),
            autoCutThemesRepository = get(),
            editorSessionProvider = get(),
            aspectRatioProvider = get(),
            sessionHelper = get(),
            editorEffects = get(),
            confirmationDialogProvider = get()
        )
    }
}
