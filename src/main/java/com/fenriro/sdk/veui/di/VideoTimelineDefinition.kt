/*
 * Builds a VideoTimeline for Koin from the editor configuration and the session helper in the
 * current scope. Call parameters are ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.VideoTimeline


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object VideoTimelineDefinition :
    Function2<Scope, ParametersHolder, VideoTimeline> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): VideoTimeline {
        return VideoTimeline(
            scope.get<com.fenriro.sdk.veui.data.EditorConfig>(),
            scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>()
        )
    }
}
