/*
 * Provides MusicDataExtractor as a MusicDataExtractorImpl whose two dependencies both come from
 * the Koin scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.ve.flow.music.MusicDataExtractorImpl


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.named

internal object MusicDataExtractorDefinition : Function2<Scope, ParametersHolder, MusicDataExtractor> {
    /**
     * The second lookup is qualified as "audioDurationExtractor", the binding
     * EditMusicPlayerDefinition also uses; the first resolves by type.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MusicDataExtractor =
        MusicDataExtractorImpl(scope.get(), scope.get(named("audioDurationExtractor")))
}
