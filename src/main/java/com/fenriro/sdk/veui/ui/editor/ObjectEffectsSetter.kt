package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Passes the whole set on every call, and an empty set goes through too.
 */
class ObjectEffectsSetter(private val binding: FragmentEditorBinding) : (Set<out ObjectEffect>) -> Unit {
    override fun invoke(p1: Set<out ObjectEffect>) {
        binding.editorOverlayView.setObjectEffects(p1)
    }
}
