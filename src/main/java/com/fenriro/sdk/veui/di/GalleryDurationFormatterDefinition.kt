/*
 * Binds DurationFormatter to a new GalleryDurationFormatter; nothing is resolved from the scope
 * and the parameters are unused, so each invocation yields an independent formatter instance.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// GalleryDurationFormatter
// -------------------------------------------

internal object GalleryDurationFormatterDefinition : Function2<Scope, ParametersHolder, DurationFormatter> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DurationFormatter {
        return GalleryDurationFormatter()
    }

}
