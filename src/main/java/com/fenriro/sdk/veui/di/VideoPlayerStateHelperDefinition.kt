/*
 * Builds a VideoPlayerStateHelper for Koin from the scope's video player provider and the media
 * resolution and size services. Call parameters are ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object VideoPlayerStateHelperDefinition :
    Function2<Scope, ParametersHolder, VideoPlayerStateHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): VideoPlayerStateHelper {
        // The three positional arguments must keep this order to match the constructor.
        return VideoPlayerStateHelper(
            scope.get<com.fenriro.sdk.playback.VideoPlayerProvider>(),
            scope.get<com.fenriro.sdk.core.MediaResolutionProvider>(),
            scope.get<com.fenriro.sdk.core.MediaSizeResolver>()
        )
    }
}
