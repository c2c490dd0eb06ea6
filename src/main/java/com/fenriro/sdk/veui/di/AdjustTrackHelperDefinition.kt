package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.AdjustTrackHelper

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Needs nothing from scope. Each invocation returns a new instance.
 */
internal object AdjustTrackHelperDefinition :
    Function2<Scope, ParametersHolder, AdjustTrackHelper> {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): AdjustTrackHelper {
        return AdjustTrackHelper()
    }
}
