package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Built with ObjectEditorConfig's default constructor; no scope values feed into it.
 */
internal object VeFlowKoinModuleDefinition51 : Function2<DiScope, DiParametersHolder, ObjectEditorConfig> {
    override operator fun invoke(
        `$this$single`: DiScope,
        it: DiParametersHolder,
    ): ObjectEditorConfig {
        return ObjectEditorConfig()
    }
}
