package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.music.MusicEditorConfig


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Built with MusicEditorConfig's default constructor; no scope values feed into it.
 */
internal object VeFlowKoinModuleDefinition50 : Function2<DiScope, DiParametersHolder, MusicEditorConfig> {
    override operator fun invoke(
        `$this$single`: DiScope,
        it: DiParametersHolder,
    ): MusicEditorConfig {
        return MusicEditorConfig()
    }
}
