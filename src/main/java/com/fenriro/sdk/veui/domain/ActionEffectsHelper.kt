package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.veui.ext.containsUuid
import com.fenriro.sdk.veui.ext.drawablesStack
import java.util.Stack
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Utility class to manage actions over effects: e.g. apply new effect, remove one, change some
 * params etc. So editor screen can perform its action immediately and at the same time give user
 * the ability to change the decision and keep effects, that were active before.
 *
 * @param currentEffects - a list of the effects, that are currently applied
 * @param recentDrawTypeId - effect type id to perform actions
 * @property newDrawables - stack of the effects to work with (can be added, removed etc.)
 * @property currentDrawables - stack of the initial effects
 */
internal class ActionEffectsHelper(
    val currentEffects: Stack<TypedTimedEffect<*>>,
    val recentDrawTypeId: Int
) {
    private val currentDrawables = currentEffects.drawablesStack()
    /**
     * Starts as a copy of the initial stack, so edits never touch currentDrawables and cancel()
     * can compare the two.
     */
    private val newDrawables = Stack<EffectDrawable>().apply { addAll(currentDrawables) }

    data class ActionEffect(val effect: EffectDrawable, @ActionTypes val type: Int)

    @Retention(AnnotationRetention.SOURCE)
    annotation class ActionTypes

    /**
     * @return a list of the effects with [ActionEffect.type] that should be rolled back
     */
    fun cancel(): Stack<ActionEffect> {
        val changes: List<ActionEffect>
        // With no initial effects nothing can need restoring, so every drawable in the new stack
        // is removed.
        if (currentDrawables.isEmpty()) { // remove all applied effects only
            changes = newDrawables.map { drawable -> ActionEffect(drawable, ACTION_REMOVE) }
        } else { // restore effects that were deleted, remove ones that were applied just now
            // Removals of drawables added in this session come first, then restores of initial
            // ones no longer present; both are matched by uuid.
            changes = mutableListOf<ActionEffect>().apply {
                addAll(newDrawables
                    .filter { drawable -> !currentDrawables.containsUuid(drawable.uuid) }
                    .map { drawable -> ActionEffect(drawable, ACTION_REMOVE) }
                )
                addAll(currentDrawables
                    .filter { drawable -> !newDrawables.containsUuid(drawable.uuid) }
                    .map { drawable -> ActionEffect(drawable, ACTION_RESTORE) }
                )
            }
        }
        return Stack<ActionEffect>().apply { addAll(changes) }
    }

    /**
     * @return a stack of the effects that should be applied
     */
    fun done(): Stack<EffectDrawable> = newDrawables

    /**
     * Adds the effect to the list
     *
     * @param drawable - effect that should be applied
     * @param type - effect type id
     */
    fun put(drawable: EffectDrawable, type: Int) {
        // Drawables whose type differs from recentDrawTypeId are ignored and never reach done() or
        // cancel().
        if (type == recentDrawTypeId) {
            newDrawables.push(drawable)
        }
    }

    /**
     * Deletes the last added effect
     *
     * @return removed drawable
     */
    fun undo(): EffectDrawable? {
        // Undo can also pop drawables from the initial stack, since the new stack starts as its
        // copy; cancel() then restores them.
        if (newDrawables.isEmpty()) {
            return null
        }
        return newDrawables.pop()
    }

    /**
     * @return `true` if new list has at least one effect with [effectType]
     */
    fun containsAppliedEffectsOfType(effectType: Int): Boolean {
        return newDrawables.any { drawable -> drawable.type == effectType }
    }

    /**
     * @return `true` if new list has at least one effect
     */
    fun containsAppliedEffects(): Boolean = newDrawables.isNotEmpty()

    /**
     * @return `true` if new list is different from the old one
     */
    fun containsChanges() = newDrawables != currentDrawables

    companion object {
        const val ACTION_REMOVE = 10
        const val ACTION_RESTORE = 11
    }
}
