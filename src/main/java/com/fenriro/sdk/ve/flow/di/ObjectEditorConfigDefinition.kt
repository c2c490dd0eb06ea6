/*
 * Returns a new ObjectEditorConfig built with its default constructor on each invocation; the
 * scope and parameters are ignored.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ObjectEditorConfigDefinition : Function2<Scope, ParametersHolder, ObjectEditorConfig> {
    override operator fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ObjectEditorConfig {
        return ObjectEditorConfig()
    }
}
