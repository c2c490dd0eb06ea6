package com.fenriro.sdk.core.effects

/**
 * What an AR effect (its config at [path]) asks of the camera: touches, an automatic recording
 * stop after [effectDuration] ms, the camera preset.
 */
data class ArEffectInfo(
    val path: String = "",
    val usesTouches: Boolean = false,
    val withAutoStop: Boolean = false,
    val effectDuration: Long = 0L,
    val useCameraPreset: Boolean = false
)
