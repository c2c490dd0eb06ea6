package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.EditorSessionHelper

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.qualifier.Qualifier as DiQualifier
import org.koin.core.scope.Scope as DiScope

/**
 * Defers the lookup: nothing is resolved until invoked, then the stored qualifier and parameters
 * are applied.
 */
internal class EditorSessionHelperInject(
    private val scope: DiScope,
    private val qualifier: DiQualifier?,
    private val parameters: (() -> DiParametersHolder)?,
) : Function0<EditorSessionHelper> {
    override operator fun invoke(): EditorSessionHelper {
        return scope.get(EditorSessionHelper::class, qualifier, parameters)
    }
}
