/*
 * Binds MusicEditorLauncher to a new TimelineMusicEditorLauncher on each invocation. It needs
 * nothing from the scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.music.TimelineMusicEditorLauncher
import com.fenriro.sdk.veui.data.MusicEditorLauncher


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicEditorLauncherDefinition : Function2<Scope, ParametersHolder, MusicEditorLauncher> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): MusicEditorLauncher {
        return TimelineMusicEditorLauncher()
    }
}
