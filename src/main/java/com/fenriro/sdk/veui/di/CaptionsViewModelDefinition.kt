/*
 * Supplies Koin with a CaptionsViewModel built from sixteen dependencies, each looked up by type
 * from the resolving scope. The call parameters are ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Implementing Function2 of Scope and ParametersHolder lets this object be passed wherever Koin
 * expects a definition lambda.
 */
internal object CaptionsViewModelDefinition :
    Function2<Scope, ParametersHolder, CaptionsViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): CaptionsViewModel {
        // Arguments are positional, so this order must match the constructor. Each get uses no
        // qualifier and fails if no definition for that type is reachable from this scope.
        // Resolving TextHelper and TimelineManager here also runs their own definitions, which in
        // turn ask for more services.
        return CaptionsViewModel(
            scope.get<com.fenriro.sdk.veui.data.EditorConfig>(),
            scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>(),
            scope.get<com.fenriro.sdk.veui.data.captions.CaptionsProcess>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoTimeline>(),
            scope.get<com.fenriro.sdk.core.data.ConnectionManager>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper>(),
            scope.get<com.fenriro.sdk.core.render.text.TextStyles>(),
            scope.get<com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider>(),
            scope.get<com.fenriro.sdk.veui.ui.TextOnVideoColorProvider>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.TextHelper>(),
            scope.get<com.fenriro.sdk.core.MediaResolutionProvider>(),
            scope.get<com.fenriro.sdk.core.MediaSizeResolver>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.TimelineManager>(),
            scope.get<com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider>(),
            scope.get<com.fenriro.sdk.core.render.TextRenderManager>(),
            scope.get<com.fenriro.sdk.veui.data.captions.CaptionsUtils>()
        )
    }
}
