/*
 * Keeps timed effects in three stacks (visual, speed and autocut) and crosses Android process or
 * component boundaries as a Parcelable by serializing each stack in turn. Effects enter through
 * put, which routes each one by its drawable's class, and are found or removed by the drawable's
 * UUID. clear, filter and removeByType act only on the visual and speed stacks, so autocuts
 * survive them, while isEmpty checks all three.
 */
package com.fenriro.sdk.ve.effects

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.Stack
import java.util.UUID

data class Effects(
    val visualStack: Stack<VisualTimedEffect> = Stack(),
    val speedStack: Stack<SpeedTimedEffect> = Stack(),
    // autocuts are not removed by clear().
    val autocutStack: Stack<VisualTimedEffect> = Stack()
) : Parcelable {

    /**
     * Leaves autocutStack untouched, so isEmpty can still return false right after this call.
     */
    fun clear() {
        visualStack.clear()
        speedStack.clear()
    }

    /**
     * The new stacks keep the bottom-to-top order, but they hold the same effect instances as this
     * object.
     */
    fun deepCopy(): Effects {
        val autocuts = autocutStack.toList()
        val visualEffects = visualStack.toList()
        val speedEffects = speedStack.toList()
        val copy = Effects()
        for (autocut in autocuts) {
            copy.autocutStack.push(autocut)
        }
        for (visualEffect in visualEffects) {
            copy.visualStack.push(visualEffect)
        }
        for (speedEffect in speedEffects) {
            copy.speedStack.push(speedEffect)
        }
        return copy
    }

    override fun describeContents() = 0

    /**
     * The predicate sees only visual and speed effects. The result gets this object's autocutStack
     * itself, not a copy, so changes to autocuts through either object show in both.
     */
    fun filter(predicate: (TypedTimedEffect<*>) -> Boolean): Effects {
        val filteredVisualEffects = Stack<VisualTimedEffect>()
        for (effect in visualStack) {
            if (predicate(effect)) filteredVisualEffects.add(effect)
        }
        val filteredSpeedEffects = Stack<SpeedTimedEffect>()
        for (effect in speedStack) {
            if (predicate(effect)) filteredSpeedEffects.add(effect)
        }
        return Effects(filteredVisualEffects, filteredSpeedEffects, autocutStack)
    }

    /**
     * Visual effects are searched first, so a UUID found in both stacks returns the visual one.
     */
    fun getEffect(uuid: UUID): TypedTimedEffect<*>? =
        visualStack.find { it.provideUuid() == uuid } ?:
       speedStack.find { it.provideUuid() == uuid }

    fun isEmpty(): Boolean = visualStack.isEmpty() && speedStack.isEmpty() && autocutStack.isEmpty()

    /**
     * An effect whose drawable is neither visual nor speed is skipped without error.
     */
    fun put(effects: List<TypedTimedEffect<*>>) {
        for (effect in effects) {
            when (effect.drawable) {
                is VisualEffectDrawable -> {
                    visualStack.push(effect as VisualTimedEffect)
                }
                is SpeedEffectDrawable -> {
                    speedStack.push(effect as SpeedTimedEffect)
                }
            }
        }
    }

    /**
     * Inside apply, visualStack and speedStack refer to the new object, so this object keeps every
     * effect. Autocuts are copied but never filtered.
     */
    fun removeByType(drawType: Int): Effects {
        val visualStackCopy = Stack<VisualTimedEffect>().apply { addAll(visualStack) }
        val speedStackCopy = Stack<SpeedTimedEffect>().apply { addAll(speedStack) }
        val autocutStackCopy = Stack<VisualTimedEffect>().apply { addAll(autocutStack) }

        return Effects(visualStackCopy, speedStackCopy, autocutStackCopy).apply {
            visualStack.removeAll { it.drawable.type == drawType }
            speedStack.removeAll { it.drawable.type == drawType }
        }
    }

    /**
     * Because || short-circuits, speedStack is not searched once any visual effect matched. Every
     * match in the searched stack is removed.
     */
    fun removeEffect(uuid: UUID): Boolean =
        visualStack.removeAll { it.provideUuid() == uuid } || speedStack.removeAll { it.provideUuid() == uuid }

    // LUT effects are drawables of type 0
    fun removeLut(): Boolean =
        visualStack.firstOrNull { it.drawable.type == 0 }?.let { removeEffect(it.provideUuid()) } ?: false


    /**
     * createFromParcel reads the stacks back in this same order, so the two orders must change
     * together or the stacks get mixed up.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeSerializable(visualStack)
        out.writeSerializable(speedStack)
        out.writeSerializable(autocutStack)
    }

    companion object CREATOR : Parcelable.Creator<Effects> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Effects {
            return Effects(
                (parcel.readSerializable() as Stack<VisualTimedEffect>),
                (parcel.readSerializable() as Stack<SpeedTimedEffect>),
                (parcel.readSerializable() as Stack<VisualTimedEffect>)
            )
        }

        override fun newArray(size: Int): Array<Effects?> {
            return arrayOfNulls(size)
        }
    }

}
