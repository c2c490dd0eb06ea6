package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.AdjustTrackHelper


import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

/**
 * Needs nothing from scope. Each invocation returns a new instance.
 */
internal object AdjustTrackHelperDefinition :
    Function2<DiScope, DiParametersHolder, AdjustTrackHelper> {
    override fun invoke(
        scope: DiScope,
        params: DiParametersHolder
    ): AdjustTrackHelper {
        return AdjustTrackHelper()
    }
}
