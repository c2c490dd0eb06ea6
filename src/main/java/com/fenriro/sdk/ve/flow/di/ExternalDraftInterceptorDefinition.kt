/*
 * Binds ExternalDraftInterceptor to its default implementation, built with no dependencies and
 * ignoring scope and parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val externalDraftInterceptorDefinition: Function2<Scope, ParametersHolder, ExternalDraftInterceptor> = { _, _ ->
    DefaultExternalDraftInterceptor()
}
