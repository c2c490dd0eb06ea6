/*
 * Builds an EqualizerEffectsHandler for Koin, using the bg_effect_normal_new drawable as the
 * background for the normal effect.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.data.music.EqualizerEffectsHandler


import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext

internal object EqualizerEffectsHandlerDefinition :
    Function2<Scope, ParametersHolder, EqualizerEffectsHandler> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EqualizerEffectsHandler {
        // The available equalizer effects are looked up from the Android context when this
        // definition runs, and the result is passed in as a value.
        return EqualizerEffectsHandler(
            context = scope.get(),
            effects = VideoEffectsHelper.takeAvailableEqualizerEffects(scope.androidContext()),
            bgNormalEffectRes = R.drawable.bg_effect_normal_new
        )
    }
}
