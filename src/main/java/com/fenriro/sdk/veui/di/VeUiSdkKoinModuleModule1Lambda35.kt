package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import unnamed.DiParametersHolder
import unnamed.DiScope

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
