/*
 * Exposes the trimmer's minimum source video duration, in milliseconds, to Koin by reading it from
 * the EditorConfig in the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrimmerMinSourceVideoDurationDefinition :
    Function2<Scope, ParametersHolder, Long> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Long {
        return scope.get<EditorConfig>().trimmerMinSourceVideoDurationMs
    }
}
