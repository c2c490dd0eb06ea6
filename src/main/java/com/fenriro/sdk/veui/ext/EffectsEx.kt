/*
 * Looks up effects by UUID and projects a stack of timed effects onto their drawables.
 */
package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import java.util.Stack
import java.util.UUID

fun List<EffectDrawable>.containsUuid(uuid: UUID): Boolean = any { it.uuid == uuid }

fun Stack<TypedTimedEffect<*>>.drawablesStack(): Stack<EffectDrawable> {
    val appliedEffects = Stack<EffectDrawable>()
    // Walking by index keeps the source stack's bottom-to-top order.
    for (i in 0..lastIndex) {
        appliedEffects.push(get(i).drawable)
    }
    return appliedEffects
}

fun Stack<out TypedTimedEffect<*>>.findEffectByUuid(uuid: UUID): TypedTimedEffect<*>? {
    return find { it.provideUuid() == uuid }
}
