/*
 * Creates a VoiceRecorderHelper for Koin from a Context, the effects repository, the voice
 * recorder, the player state helper and the timeline manager.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object VoiceRecorderHelperDefinition :
    Function2<Scope, ParametersHolder, VoiceRecorderHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): VoiceRecorderHelper {
        // The Context is looked up by type rather than through androidContext(), so it is whatever
        // definition is bound to Context in the scope chain.
        return VoiceRecorderHelper(
            scope.get<android.content.Context>(),
            scope.get<com.fenriro.sdk.veui.domain.EffectsRepository>(),
            scope.get<com.fenriro.sdk.veui.data.VoiceRecorder>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper>(),
            scope.get<com.fenriro.sdk.veui.ui.editing.TimelineManager>()
        )
    }
}
