package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.ve.flow.music.MusicDataExtractorImpl


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.core.qualifier.named

internal object MusicDataExtractorDefinition : Function2<DiScope, DiParametersHolder, MusicDataExtractor> {
    /**
     * Uses the same "audioDurationExtractor" qualifier as EditMusicPlayerDefinition, so keep the
     * two names aligned.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): MusicDataExtractor =
        MusicDataExtractorImpl(scope.get(), scope.get(named("audioDurationExtractor")))
}
