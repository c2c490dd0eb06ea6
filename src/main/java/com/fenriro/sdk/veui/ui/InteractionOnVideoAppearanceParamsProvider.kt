package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.DefaultInteractionOnVideoAppearanceParamsProvider

/**
 * Creates the default [InteractionOnVideoAppearanceParamsProvider].
 */
fun InteractionOnVideoAppearanceParamsProvider() : InteractionOnVideoAppearanceParamsProvider =
    DefaultInteractionOnVideoAppearanceParamsProvider()
