/*
 * Binds the editor layout's view binding to the fragment's existing root view, which must already
 * be created.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

class FragmentEditorBindingFactory : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment) = FragmentEditorBinding.bind(fragment.requireView())
}
