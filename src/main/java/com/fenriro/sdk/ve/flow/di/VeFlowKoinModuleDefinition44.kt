package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.veui.data.music.DefaultVoiceRecordTimerAnimationProvider


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object VeFlowKoinModuleDefinition44 : Function2<DiScope, DiParametersHolder, AnimationProvider<*>> {
    override operator fun invoke(
        `$this$factory`: DiScope,
        it: DiParametersHolder,
    ): AnimationProvider<*> {
        return DefaultVoiceRecordTimerAnimationProvider()
    }
}
