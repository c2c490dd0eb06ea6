/*
 * Builds an AutoCutViewModel for Koin by resolving each constructor dependency from the scope
 * passed in, so the object can serve as a scope-and-parameters definition function.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AutoCutViewModelDefinition : Function2<Scope, ParametersHolder, AutoCutViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoCutViewModel = with(scope) {
        // Each get() resolves by type when invoked; a type with no definition makes Koin throw, so
        // construction fails.
        AutoCutViewModel(
            application = androidApplication(),
            videoPlayerProvider = get(),
            mediaResolutionProvider = get(),
            mediaSizeResolver = get(),
            effectsRepository = get(),
            autoCutThemesRepository = get(),
            aspectRatioProvider = get(),
            sessionHelper = get(),
            editorSessionHelper = get(),
            editorEffects = get(),
            confirmationDialogProvider = get()
        )
    }
}
