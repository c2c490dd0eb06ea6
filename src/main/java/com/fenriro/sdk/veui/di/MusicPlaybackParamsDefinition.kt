/*
 * Binds the MusicPlaybackParams interface to DefaultMusicPlaybackParams, built with no arguments;
 * scope and parameters are ignored, so each returned instance depends only on that class's own
 * defaults.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.ve.data.DefaultMusicPlaybackParams
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// MusicPlaybackParams
// -------------------------------------------

internal object MusicPlaybackParamsDefinition : Function2<Scope, ParametersHolder, MusicPlaybackParams> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MusicPlaybackParams {
        return DefaultMusicPlaybackParams()
    }

}
