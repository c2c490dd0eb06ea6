package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import unnamed.ParametersHolder
import unnamed.Scope

internal object TrimmerMinSourceVideoDurationDefinition :
    Function2<Scope, ParametersHolder, Long> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Long {
        // Reads the millisecond value straight from EditorConfig; an EditorConfig must be
        // registered.
        return scope.get<EditorConfig>().trimmerMinSourceVideoDurationMs
    }
}
