/*
 * Writes each effect from the model's initial list back into the model.
 */
package com.fenriro.sdk.veui.ui.`object`

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class DiscardChangesApplier(private val model: ObjectEffectEditorViewModel) {
    fun restoreInitialEffects() {
        for (e in model.initialObjectEffects) {
            // Text effects take their own update; all others use the generic one.
            when (e) {
                is ObjectEffect.TextEffect -> model.updateTextEffect(e)
                else -> model.updateEffect(e)
            }
        }
    }
}
