/*
 * Returns a new MusicEditorConfig built with its default constructor on each invocation; the scope
 * and parameters are ignored.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.music.MusicEditorConfig


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicEditorConfigDefinition : Function2<Scope, ParametersHolder, MusicEditorConfig> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MusicEditorConfig {
        return MusicEditorConfig()
    }
}
