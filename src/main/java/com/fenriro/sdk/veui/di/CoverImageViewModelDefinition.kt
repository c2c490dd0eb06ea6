/*
 * Builds a CoverImageViewModel for Koin from the given scope, taking the Android context from Koin
 * and every other dependency by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.cover.CoverImageViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.qualifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CoverImageViewModelDefinition : Function2<Scope, ParametersHolder, CoverImageViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CoverImageViewModel = with(scope) {
        // The gallery validator is requested under the "imageDataValidator" qualifier, so a named
        // definition is chosen rather than an unqualified one of that type.
        CoverImageViewModel(
            context = androidContext(),
            sessionHelper = get(),
            exportParamsHolder = get(),
            mediaDataGalleryValidator = get(qualifier("imageDataValidator")),
            actionHandler = get(),
            videoPlayerProvider = get(),
            thumbCollectorsCache = get(),
            editorConfig = get()
        )
    }
}
