package com.fenriro.sdk.effects.ve

import com.fenriro.sdk.core.effects.EffectProvider

/**
 * An effect offered in the editor: what it shows there and a new instance on each provide().
 */
interface VideoEffectProvider<T> : EffectProvider<T> {
    val clazz: Class<out T>
    val nameRes: Int
    val iconRes: Int
    val colorRes: Int
    val id: String
}
