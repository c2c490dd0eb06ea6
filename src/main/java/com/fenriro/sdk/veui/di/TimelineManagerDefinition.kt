/*
 * Creates a TimelineManager for Koin from eight scoped services plus the app's Resources. Each is
 * resolved inline, in the constructor's parameter order.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.TimelineManager


import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object TimelineManagerDefinition :
    Function2<Scope, ParametersHolder, TimelineManager> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): TimelineManager {
        // TimelineManager receives only the Resources of the Android context, not the Context
        // itself. androidContext() fails if none was registered with Koin.
        return TimelineManager(
            scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>(),
            scope.get<com.fenriro.sdk.veui.data.StickerLoader>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper>(),
            scope.get<com.fenriro.sdk.core.MediaResolutionProvider>(),
            scope.get<com.fenriro.sdk.core.MediaSizeResolver>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoTimeline>(),
            scope.get<com.fenriro.sdk.core.domain.MusicDataExtractor>(),
            scope.get<com.fenriro.sdk.veui.domain.EffectsRepository>(),
            scope.androidContext().resources,
        )
    }
}
