package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.qualifier
import org.koin.dsl.module

private val CoverImageViewModelDefinition = module {
    viewModel {
        // imageDataValidator is looked up by the "imageDataValidator" qualifier, so an unqualified
        // validator of that type will not satisfy it.
        CoverImageViewModel(
            applicationContext = androidContext(),
            sessionHelper = get(),
            exportParamsHolder = get(),
            imageDataValidator = get(qualifier("imageDataValidator")),
            actionHandler = get(),
            videoPlayerProvider = get(),
            thumbCollectorsCache = get(),
            editorConfig = get()
        )
    }
}
