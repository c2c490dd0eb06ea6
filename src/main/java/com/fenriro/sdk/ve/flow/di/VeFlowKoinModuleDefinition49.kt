package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CameraAudioTrackHolder
import com.fenriro.sdk.core.data.SessionSerializer


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeFlowKoinModuleDefinition49 : Function2<DiScope, DiParametersHolder, AudioTrackHolder> {
    override operator fun invoke(
        `$this$single`: DiScope,
        it: DiParametersHolder,
    ): AudioTrackHolder {
        // The holder gets the scope's SessionSerializer, the same type that
        // InternalCameraSessionHelper also receives.
        return CameraAudioTrackHolder(`$this$single`.get(SessionSerializer::class, null, null))
    }
}
