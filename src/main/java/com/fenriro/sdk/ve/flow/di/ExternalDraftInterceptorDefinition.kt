package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.DefaultExternalDraftInterceptor
import com.fenriro.sdk.ve.flow.ExternalDraftInterceptor
import kotlin.jvm.functions.Function2
import unnamed.DiParametersHolder
import unnamed.DiScope

/**
 * The scope and parameters are ignored because the default interceptor takes no dependencies.
 */
internal val externalDraftInterceptorDefinition: Function2<DiScope, DiParametersHolder, ExternalDraftInterceptor> = { _, _ ->
    DefaultExternalDraftInterceptor()
}
