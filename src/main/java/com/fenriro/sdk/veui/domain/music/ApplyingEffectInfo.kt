/*
 * Holds whether an effect is being applied, and at which position.
 */
package com.fenriro.sdk.veui.domain.music

data class ApplyingEffectInfo(
    val isApplying : Boolean,
    val atPosition : Int
)
