package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.VideoTimeline


import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

/**
 * Builds VideoTimeline. CaptionsViewModel and TimelineManager both request it from scope.
 */
internal object VideoTimelineDefinition :
    Function2<DiScope, DiParametersHolder, VideoTimeline> {
    override fun invoke(
        scope: DiScope,
        params: DiParametersHolder
    ): VideoTimeline {
        return VideoTimeline(
            scope.get<com.fenriro.sdk.veui.data.EditorConfig>(),
            scope.get<com.fenriro.sdk.veui.data.EditorSessionHelper>()
        )
    }
}
