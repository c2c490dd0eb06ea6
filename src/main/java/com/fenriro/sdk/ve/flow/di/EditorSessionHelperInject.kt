/*
 * Resolves EditorSessionHelper lazily, as a no-argument function. It captures a scope, an optional
 * qualifier and an optional parameter supplier, and looks the helper up only when invoked.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.EditorSessionHelper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EditorSessionHelperInject(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<EditorSessionHelper> {
    override operator fun invoke(): EditorSessionHelper {
        return scope.get(EditorSessionHelper::class, qualifier, parameters)
    }
}
