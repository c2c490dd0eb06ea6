package com.fenriro.sdk.ve.flow.di

import android.app.Application

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.ve.flow.session.DraftManagerImpl


import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope
import org.koin.android.ext.koin.androidContext

internal object DraftManagerDefinition : Function2<DiScope, DiParametersHolder, DraftManager> {
    /**
     * Drafts are stored under the app's internal files directory, so they survive cache clearing
     * but are removed with app data.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): DraftManager = DraftManagerImpl(
        rootStorageDir = scope.get<Application>().applicationContext.filesDir,
        uriHelper = scope.get(),
        cameraSessionHelper = scope.inject(),
        editorSessionHelper = scope.inject(),
        gifMaker = scope.get(),
        context = scope.androidContext()
    )
}
