package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// DurationFormatter
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda35 : Function2<DiScope, DiParametersHolder, DurationFormatter> {
    /**
     * Also yields GalleryDurationFormatter, so both formatter bindings share one implementation.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): DurationFormatter {
        return GalleryDurationFormatter()
    }

}
