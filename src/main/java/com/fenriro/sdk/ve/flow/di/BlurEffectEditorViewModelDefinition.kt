package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.core.qualifier.named

/**
 * Builds the blur editor view model from scope bindings. The duration formatter and player scale
 * type are looked up by qualifier string, so renaming either qualifier breaks their lookup.
 */
internal object BlurEffectEditorViewModelDefinition : Function2<DiScope, DiParametersHolder, BlurEffectEditorViewModel> {
    /**
     * Call parameters are ignored; every argument comes from the scope.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): BlurEffectEditorViewModel =
        BlurEffectEditorViewModel(
            context = scope.get(),
            playerProvider = scope.get(),
            maskRendererFactory = scope.get(),
            effectsRepository = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            durationFormatter = scope.get(named("timelineDurationFormatter")),
            editorSessionHelper = scope.get(),
            mediaResolutionProvider = scope.get(),
            embeddedPlayerScaleType = scope.get(named("editorVideoScaleType")),
            objectEditorConfig = scope.get(),
            confirmationDialogProvider = scope.get(),
            blurEditorActionProvider = scope.get(),
            aspectRatioProvider = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get()
        )

}
