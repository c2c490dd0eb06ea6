package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.music.TimelineMusicEditorLauncher
import com.fenriro.sdk.veui.data.MusicEditorLauncher


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Each call returns a new TimelineMusicEditorLauncher; no scope values or parameters are used.
 */
internal object VeFlowKoinModuleDefinition47 : Function2<DiScope, DiParametersHolder, MusicEditorLauncher> {
    override operator fun invoke(
        `$this$single`: DiScope,
        it: DiParametersHolder,
    ): MusicEditorLauncher {
        return TimelineMusicEditorLauncher()
    }
}
