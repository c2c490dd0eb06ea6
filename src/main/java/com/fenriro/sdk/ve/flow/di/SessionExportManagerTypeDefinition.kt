/*
 * Fixes the session export manager type to ZIP; each resolution returns that same enum constant.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val sessionExportManagerTypeDefinition: Function2<Scope, ParametersHolder, SessionExportManagerType> = { _, _ ->
    SessionExportManagerType.ZIP
}
