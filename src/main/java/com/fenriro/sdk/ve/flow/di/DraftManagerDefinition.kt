/*
 * Builds the DraftManagerImpl that Koin serves as DraftManager, rooting draft storage in the
 * application's files directory.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Application

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.ve.flow.session.DraftManagerImpl


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object DraftManagerDefinition : Function2<Scope, ParametersHolder, DraftManager> {
    /**
     * The session helpers are passed as Koin lazy references through inject, so they are resolved
     * only on first use, not while the draft manager is built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DraftManager = DraftManagerImpl(
        rootStorageDir = scope.get<Application>().applicationContext.filesDir,
        uriHelper = scope.get(),
        cameraSessionHelper = scope.inject(),
        editorSessionHelper = scope.inject(),
        gifMaker = scope.get(),
        context = scope.androidContext()
    )
}
