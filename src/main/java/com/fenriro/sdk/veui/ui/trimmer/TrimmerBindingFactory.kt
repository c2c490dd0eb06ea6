/*
 * Binds the trimmer layout's views to a fragment's existing view on demand.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.databinding.FragmentVideoTrimmerBinding
import androidx.viewbinding.ViewBinding

class TrimmerBindingFactory : (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        // requireView throws unless the fragment's view currently exists.
        return FragmentVideoTrimmerBinding.bind(fragment.requireView())
    }

}
