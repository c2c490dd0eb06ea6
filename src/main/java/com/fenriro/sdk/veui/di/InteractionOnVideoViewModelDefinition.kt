/*
 * Builds an InteractionOnVideoViewModel for Koin from the given scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoViewModel

import org.koin.core.qualifier.qualifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InteractionOnVideoViewModelDefinition : Function2<Scope, ParametersHolder, InteractionOnVideoViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): InteractionOnVideoViewModel = with(scope) {
        // The interest loader resolves by type, while the delay comes from the "taskDelayMs" named
        // definition also requested for the stickers view model.
        InteractionOnVideoViewModel(
            interestLoader = get(),
            taskDelayMs = get(qualifier("taskDelayMs"))
        )
    }
}
