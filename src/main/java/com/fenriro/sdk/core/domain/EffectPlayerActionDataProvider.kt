package com.fenriro.sdk.core.domain

import android.net.Uri
import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Unless a subclass overrides it, activation sends commands to stop music and hide interactive
 * content. The other hooks send no commands and provide no resources, so a subclass overrides only
 * what its effect needs.
 */
abstract class EffectPlayerActionDataProvider {

    abstract val effectInfo: ArEffectInfo

    /**
     * @return effect player commands for execution on effect activation
     */
    open fun doOnActivate(
        params: ArEffectActionParams = ArEffectActionParams.Empty
    ): List<String> = listOf(
        "stopMusic()",
        "hideInteractive()"
    )

    /**
     * @return effect player commands for execution on effect recording process started
     */
    open fun doOnStartRecording(
        params: ArEffectActionParams = ArEffectActionParams.Empty
    ): List<String> =
        emptyList()

    /**
     * @return effect player commands for execution on effect recording process stopped
     */
    open fun doOnStopRecording(
        params: ArEffectActionParams = ArEffectActionParams.Empty
    ): List<String> =
        emptyList()

    /**
     * @return effect player commands for effect action execution
     */
    open fun doAction(
        params: ArEffectActionParams = ArEffectActionParams.Empty
    ): List<String> = emptyList()

    /**
     * @return file resources for the effect
     */
    open fun provideResources(): List<Uri> =
        emptyList()
}
