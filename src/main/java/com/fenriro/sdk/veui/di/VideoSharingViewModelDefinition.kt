/*
 * Builds a VideoSharingViewModel for Koin from the given scope, needing only an export flow
 * manager.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sharing.VideoSharingViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoSharingViewModelDefinition : Function2<Scope, ParametersHolder, VideoSharingViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoSharingViewModel = with(scope) {
        // Resolution happens on each invocation, not when this object loads.
        VideoSharingViewModel(
            exportFlowManager = get()
        )
    }
}
