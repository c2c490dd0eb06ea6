/*
 * Koin-style definition that returns a new DefaultVoiceRecordTimerAnimationProvider each time the
 * scope invokes it; neither the scope nor the parameters are read.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.veui.data.music.DefaultVoiceRecordTimerAnimationProvider


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VoiceRecordTimerAnimationProviderDefinition : Function2<Scope, ParametersHolder, AnimationProvider<*>> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): AnimationProvider<*> {
        return DefaultVoiceRecordTimerAnimationProvider()
    }
}
