/*
 * Builds a BlurEffectEditorViewModel for Koin by resolving each of its sixteen constructor
 * dependencies from the scope. Named arguments are used, so the order here does not have to match
 * the constructor.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.ui.blur.BlurEffectEditorViewModel


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object BlurEffectEditorViewModelDefinition : Function2<Scope, ParametersHolder, BlurEffectEditorViewModel> {
    /**
     * Two lookups use qualifiers, "timelineDurationFormatter" and "editorVideoScaleType", and
     * those bindings must be registered under exactly these names. All other arguments resolve by
     * type alone, and any missing binding makes scope.get throw while the view model is built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): BlurEffectEditorViewModel =
        BlurEffectEditorViewModel(
            context = scope.get(),
            videoPlayerProvider = scope.get(),
            maskRenderFactory = scope.get(),
            effectsRepository = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            timelineDurationFormatter = scope.get(named("timelineDurationFormatter")),
            sessionHelper = scope.get(),
            mediaResolutionProvider = scope.get(),
            playerScaleType = scope.get(named("editorVideoScaleType")),
            objectEditorConfig = scope.get(),
            confirmationDialogProvider = scope.get(),
            actionsProvider = scope.get(),
            aspectRatioProvider = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get()
        )

}
