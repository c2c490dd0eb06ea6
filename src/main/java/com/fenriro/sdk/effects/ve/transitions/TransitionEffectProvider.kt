package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effects.EffectProvider

/**
 * A transition offered between clips: what it shows in the list and a new instance on each provide().
 */
interface TransitionEffectProvider<T> : EffectProvider<T> {
    val clazz: Class<out T>
    val thumbRes: Int
    val iconRes: Int
    val titleRes: Int
    val id: String
}
