package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * The scope and parameters are ignored because the default interceptor takes no dependencies.
 */
internal val externalDraftInterceptorDefinition: Function2<DiScope, DiParametersHolder, ExternalDraftInterceptor> = { _, _ ->
    DefaultExternalDraftInterceptor()
}
