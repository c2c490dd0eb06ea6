package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * This always selects ZIP and never consults the scope or parameters.
 */
internal val sessionExportManagerTypeDefinition: Function2<DiScope, DiParametersHolder, SessionExportManagerType> = { _, _ ->
    SessionExportManagerType.ZIP
}
