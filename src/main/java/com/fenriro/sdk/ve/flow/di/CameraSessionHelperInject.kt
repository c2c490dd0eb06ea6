package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraSessionHelper

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.qualifier.Qualifier as DiQualifier
import org.koin.core.scope.Scope as DiScope

/**
 * Defers the lookup: the scope is queried on each invocation, using the stored qualifier and
 * parameters.
 */
internal class CameraSessionHelperInject(
    private val scope: DiScope,
    private val qualifier: DiQualifier?,
    private val parameters: (() -> DiParametersHolder)?,
) : Function0<CameraSessionHelper> {
    override operator fun invoke(): CameraSessionHelper {
        return scope.get(CameraSessionHelper::class, qualifier, parameters)
    }
}
