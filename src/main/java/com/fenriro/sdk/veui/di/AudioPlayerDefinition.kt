/*
 * Maps requests for AudioPlayer to a new ExoAudioPlayer, so callers depend only on the interface.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.veui.data.ExoAudioPlayer
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioPlayerDefinition : (Scope, ParametersHolder) -> AudioPlayer {
    /**
     * androidContext() throws unless Koin was started with an Android context.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AudioPlayer = ExoAudioPlayer(scope.androidContext())
}
