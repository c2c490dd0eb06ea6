/*
 * Creates a CaptionsUtils with no dependencies, ignoring the scope and parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val captionsUtilsDefinition: Function2<Scope, ParametersHolder, CaptionsUtils> = { _, _ ->
    CaptionsUtils()
}
