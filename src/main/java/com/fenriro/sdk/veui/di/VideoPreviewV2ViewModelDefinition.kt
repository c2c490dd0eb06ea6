package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds VideoPreviewV2ViewModel from four dependencies resolved from scope. Params is ignored.
 */
internal object VideoPreviewV2ViewModelDefinition :
    Function2<Scope, ParametersHolder, VideoPreviewV2ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): VideoPreviewV2ViewModel {
        return VideoPreviewV2ViewModel(
            scope.get<com.fenriro.sdk.core.MediaResolutionProvider>(),
            scope.get<com.fenriro.sdk.core.MediaSizeResolver>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.TimelineManager>()
        )
    }
}
