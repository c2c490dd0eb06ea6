package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.media.DurationExtractor
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// TrackDataValidator
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda36 : Function2<DiScope, DiParametersHolder, TrackDataValidator> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TrackDataValidator {
        // Only the extractor qualified as audioDurationExtractor reaches the validator, not any
        // unqualified DurationExtractor binding.
        val extractor = scope.get<DurationExtractor>(qualifier = qualifier("audioDurationExtractor"))
        return TrackDataValidatorImpl(extractor)
    }

}
