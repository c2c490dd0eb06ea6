package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.music.EditMusicExoPlayer
import com.fenriro.sdk.veui.ui.music.EditMusicPlayer


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.core.qualifier.named

internal object EditMusicPlayerDefinition : Function2<DiScope, DiParametersHolder, EditMusicPlayer> {
    /**
     * The duration extractor comes from the "audioDurationExtractor" qualifier, which
     * MusicDataExtractorDefinition also uses, so rename both together.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): EditMusicPlayer =
        EditMusicExoPlayer(scope.get(), scope.get(named("audioDurationExtractor")))
}
