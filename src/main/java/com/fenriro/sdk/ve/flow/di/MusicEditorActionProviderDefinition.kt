package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.data.music.MusicEditorActionProvider


import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object MusicEditorActionProviderDefinition : Function2<DiScope, DiParametersHolder, MusicEditorActionProvider> {
    /**
     * Fetches equalizer effects through the Android context in scope on every invoke instead of
     * injecting them; parameters are unused.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): MusicEditorActionProvider =
        MusicEditorActionProvider(VideoEffectsHelper.takeAvailableEqualizerEffects(scope.androidContext()))
}
