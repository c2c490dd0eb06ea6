/*
 * Builds an AdjustTrackHelper for Koin with its no-argument constructor and never reads the scope
 * or the call parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.AdjustTrackHelper


import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal object AdjustTrackHelperDefinition :
    Function2<Scope, ParametersHolder, AdjustTrackHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): AdjustTrackHelper {
        return AdjustTrackHelper()
    }
}
