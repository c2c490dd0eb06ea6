/*
 * Builds the MusicEditorActionProvider with the equalizer effects available on the device. Those
 * effects are looked up through VideoEffectsHelper at construction time.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.data.music.MusicEditorActionProvider


import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicEditorActionProviderDefinition : Function2<Scope, ParametersHolder, MusicEditorActionProvider> {
    /**
     * scope.androidContext() requires Koin to have been started with an Android context; without
     * it, resolution fails here. The effects are fetched anew on every call to this definition.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MusicEditorActionProvider =
        MusicEditorActionProvider(VideoEffectsHelper.takeAvailableEqualizerEffects(scope.androidContext()))
}
