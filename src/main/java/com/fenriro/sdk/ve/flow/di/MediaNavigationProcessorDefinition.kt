package com.fenriro.sdk.ve.flow.di

import android.app.Activity
import android.net.Uri

import com.fenriro.sdk.core.domain.MediaNavigationProcessor

import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object MediaNavigationProcessorDefinition : (DiScope, DiParametersHolder) -> MediaNavigationProcessor {
    /**
     * Returns a processor that ignores the activity and the media list and returns true for every
     * call.
     */
    override fun invoke(scope: DiScope, parametersHolder: DiParametersHolder): MediaNavigationProcessor = object : MediaNavigationProcessor {
        override fun process(
            activity: Activity,
            mediaList: List<Uri>
        ): Boolean {
            return true
        }
    }
}
