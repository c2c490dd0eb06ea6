/*
 * A Koin definition function that supplies AudioTrackHolder as a CameraAudioTrackHolder, resolving
 * its one dependency from the scope it is called with.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CameraAudioTrackHolder
import com.fenriro.sdk.core.data.SessionSerializer


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioTrackHolderDefinition : Function2<Scope, ParametersHolder, AudioTrackHolder> {
    /**
     * The parameters are ignored, and each call builds a new holder, so whether instances are
     * shared depends on how this definition is registered.
     */
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AudioTrackHolder {
        // The holder gets the scope's SessionSerializer, the same type that
        // InternalCameraSessionHelper also receives.
        return CameraAudioTrackHolder(scope.get(SessionSerializer::class, null, null))
    }
}
