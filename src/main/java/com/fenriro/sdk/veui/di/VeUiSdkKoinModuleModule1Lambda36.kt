package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.media.DurationExtractor
import unnamed.DiParametersHolder
import unnamed.DiQualifierFactory
import unnamed.DiScope

// -------------------------------------------
// TrackDataValidator
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda36 : Function2<DiScope, DiParametersHolder, TrackDataValidator> {
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): TrackDataValidator {
        // Only the extractor qualified as audioDurationExtractor reaches the validator, not any
        // unqualified DurationExtractor binding.
        val extractor = scope.get<DurationExtractor>(qualifier = DiQualifierFactory.qualifier("audioDurationExtractor"))
        return TrackDataValidatorImpl(extractor)
    }

}
