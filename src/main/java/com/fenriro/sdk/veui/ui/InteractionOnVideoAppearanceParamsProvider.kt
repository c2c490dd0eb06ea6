package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.DefaultInteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/**
 * Looks (backgrounds and text colours) offered for interactions on video.
 */
interface InteractionOnVideoAppearanceParamsProvider {
    fun provideAppearanceParams(): List<InteractionOnVideoAppearanceParams>
}

/**
 * Creates the default [InteractionOnVideoAppearanceParamsProvider].
 */
fun InteractionOnVideoAppearanceParamsProvider() : InteractionOnVideoAppearanceParamsProvider =
    DefaultInteractionOnVideoAppearanceParamsProvider()
