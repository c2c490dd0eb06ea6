/*
 * Koin definition function answering DurationFormatter with a new GalleryDurationFormatter on each
 * call, using nothing from the scope or parameters; how it is registered decides how often it
 * runs.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// DurationFormatter
// -------------------------------------------

internal object DraftDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    /**
     * Also yields GalleryDurationFormatter, so both formatter bindings share one implementation.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter {
        return GalleryDurationFormatter()
    }

}
