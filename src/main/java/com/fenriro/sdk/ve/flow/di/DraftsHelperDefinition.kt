/*
 * Builds the DraftsHelper implementation from the application context and the scope's
 * DraftManager.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DraftsHelper
import com.fenriro.sdk.ve.flow.session.DraftsHelperImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * androidContext() returns the Context given to Koin at start-up and throws if none was
 * registered.
 */
internal val draftsHelperDefinition: Function2<Scope, ParametersHolder, DraftsHelper> = { scope, _ ->
    DraftsHelperImpl(
        context = scope.androidContext(),
        draftManager = scope.get(DraftManager::class, null, null),
    )
}
