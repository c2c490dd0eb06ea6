package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.text.TextStyles
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * There are no scope lookups, and a fresh instance is built on each invocation.
 */
internal val textStylesDefinition: Function2<DiScope, DiParametersHolder, TextStyles> = { _, _ ->
    TextStyles()
}
