/*
 * Koin definition that supplies an anonymous MediaNavigationProcessor whose process call ignores
 * the activity and the media list and returns true on every call, including for an empty list.
 */
package com.fenriro.sdk.ve.flow.di

import android.app.Activity
import android.net.Uri

import com.fenriro.sdk.core.domain.MediaNavigationProcessor

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MediaNavigationProcessorDefinition : (Scope, ParametersHolder) -> MediaNavigationProcessor {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MediaNavigationProcessor = object : MediaNavigationProcessor {
        override fun process(
            activity: Activity,
            mediaList: List<Uri>
        ): Boolean {
            return true
        }
    }
}
