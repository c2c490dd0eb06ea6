/*
 * Binds the editor layout to a fragment's already created root view instead of inflating a new
 * one.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.fenriro.sdk.veui.databinding.FragmentEditorV2Binding

/**
 * @see VideoEditorV2Fragment.binding
 */
private class FragmentBindingProvider : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        // Throws when the fragment has no view yet or no longer has one.
        return FragmentEditorV2Binding.bind(fragment.requireView())
    }
}
