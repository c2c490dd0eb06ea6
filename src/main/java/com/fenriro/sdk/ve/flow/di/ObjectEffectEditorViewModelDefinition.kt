/*
 * Koin definition that builds ObjectEffectEditorViewModel from dependencies resolved out of the
 * scope at call time. Most of them are looked up by type. The timeline formatter and the player
 * scale type use the same timelineDurationFormatter and editorVideoScaleType qualifiers as the
 * music editor definition, so both editors receive whatever those named bindings supply.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.qualifier

/**
 * Definition of [ObjectEffectEditorViewModel] with non default constructor params
 */
internal object ObjectEffectEditorViewModelDefinition
    : Function2<Scope, ParametersHolder, ObjectEffectEditorViewModel> {
    // Arguments resolve in the order they are listed. If any type or qualified name is not
    // registered, Koin throws and no view model is created.
    override fun invoke(
        diScope: Scope,
        diParametersHolder: ParametersHolder,
    ): ObjectEffectEditorViewModel = ObjectEffectEditorViewModel(
        context = diScope.get(),
        videoPlayerProvider = diScope.get(),
        maskRenderFactory = diScope.get(),
        effectsRepository = diScope.get(),
        editorConfig = diScope.get(),
        sessionHelper = diScope.get(),
        objectEditorConfig = diScope.get(),
        stickerLoader = diScope.get(),
        mediaSizeResolver = diScope.get(),
        vibrationManager = diScope.get(),
        timelineDurationFormatter = diScope.get(qualifier("timelineDurationFormatter")),
        actionsProvider = diScope.get(),
        confirmationDialogProvider = diScope.get(),
        mediaResolutionProvider = diScope.get(),
        playerScaleType = diScope.get(qualifier("editorVideoScaleType")),
        aspectRatioProvider = diScope.get(),
        thumbAspectProvider = diScope.get(),
        thumbCollectorsCache = diScope.get(),
        colorProvider = diScope.get(),
        typefaceProvider = diScope.get(),
        captionsProcess = diScope.get(),
        captionsUtils = diScope.get(),
        connectionManager = diScope.get(),
        textStyles = diScope.get(),
        textRenderManager = diScope.get()
    )
}
