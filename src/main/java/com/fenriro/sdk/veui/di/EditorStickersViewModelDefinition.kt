/*
 * Builds an EditorStickersViewModel for Koin from the given scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.sticker.EditorStickersViewModel

import org.koin.core.qualifier.qualifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorStickersViewModelDefinition : Function2<Scope, ParametersHolder, EditorStickersViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorStickersViewModel = with(scope) {
        // The task delay is taken from the "taskDelayMs" named definition; the loader and GIF
        // picker settings resolve by type.
        EditorStickersViewModel(
            stickerLoader = get(),
            taskDelayMs = get(qualifier("taskDelayMs")),
            gifPickerConfigurations = get()
        )
    }
}
