/*
 * Koin definition body for TrackDataValidator: each call looks up the DurationExtractor registered
 * under the audioDurationExtractor qualifier and hands it to a new TrackDataValidatorImpl, without
 * reading the parameters holder.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.media.DurationExtractor
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// TrackDataValidator
// -------------------------------------------

internal object TrackDataValidatorDefinition : Function2<Scope, ParametersHolder, TrackDataValidator> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TrackDataValidator {
        // Only the extractor qualified as audioDurationExtractor reaches the validator, not any
        // unqualified DurationExtractor binding.
        val extractor = scope.get<DurationExtractor>(qualifier = qualifier("audioDurationExtractor"))
        // If that qualified binding is absent, scope.get throws before any validator is created.
        return TrackDataValidatorImpl(extractor)
    }

}
