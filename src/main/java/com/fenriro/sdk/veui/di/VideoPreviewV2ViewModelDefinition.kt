/*
 * Supplies Koin with a VideoPreviewV2ViewModel built from the media resolution and size services,
 * the player state helper and the timeline manager, all resolved by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.v2.VideoPreviewV2ViewModel


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object VideoPreviewV2ViewModelDefinition :
    Function2<Scope, ParametersHolder, VideoPreviewV2ViewModel> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): VideoPreviewV2ViewModel {
        // Resolving TimelineManager here runs its own definition, which also asks for
        // VideoPlayerStateHelper.
        return VideoPreviewV2ViewModel(
            scope.get<com.fenriro.sdk.core.MediaResolutionProvider>(),
            scope.get<com.fenriro.sdk.core.MediaSizeResolver>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.TimelineManager>()
        )
    }
}
