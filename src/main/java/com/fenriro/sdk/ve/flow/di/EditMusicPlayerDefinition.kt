/*
 * Supplies the EditMusicPlayer interface as an EditMusicExoPlayer built from two scope lookups.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.music.EditMusicExoPlayer
import com.fenriro.sdk.veui.ui.music.EditMusicPlayer


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object EditMusicPlayerDefinition : Function2<Scope, ParametersHolder, EditMusicPlayer> {
    /**
     * The first argument resolves by type; the second must be bound under the
     * "audioDurationExtractor" qualifier, as in MusicDataExtractorDefinition.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditMusicPlayer =
        EditMusicExoPlayer(scope.get(), scope.get(named("audioDurationExtractor")))
}
