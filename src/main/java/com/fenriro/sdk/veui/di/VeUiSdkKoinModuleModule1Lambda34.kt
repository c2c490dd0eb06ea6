package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.GalleryDurationFormatter
import unnamed.DiParametersHolder
import unnamed.DiScope

// -------------------------------------------
// GalleryDurationFormatter
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda34 : Function2<DiScope, DiParametersHolder, DurationFormatter> {
    /**
     * Constructed the same way as the sibling DurationFormatter factory. Both return a new
     * GalleryDurationFormatter.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): DurationFormatter {
        return GalleryDurationFormatter()
    }

}
