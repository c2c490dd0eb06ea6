/*
 * Creates TextStyles with its default constructor whenever invoked, using nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.text.TextStyles
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val textStylesDefinition: Function2<Scope, ParametersHolder, TextStyles> = { _, _ ->
    TextStyles()
}
