package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel


import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

/**
 * Builds VideoPreviewV2ViewModel from four dependencies resolved from scope. Params is ignored.
 */
internal object VideoPreviewV2ViewModelDefinition :
    Function2<DiScope, DiParametersHolder, VideoPreviewV2ViewModel> {
    override fun invoke(
        scope: DiScope,
        params: DiParametersHolder
    ): VideoPreviewV2ViewModel {
        return VideoPreviewV2ViewModel(
            scope.get<com.fenriro.sdk.core.MediaResolutionProvider>(),
            scope.get<com.fenriro.sdk.core.MediaSizeResolver>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.TimelineManager>()
        )
    }
}
