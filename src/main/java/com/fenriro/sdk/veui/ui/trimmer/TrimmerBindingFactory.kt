package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.databinding.FragmentVideoTrimmerBinding
import androidx.viewbinding.ViewBinding as b29

class TrimmerBindingFactory : (Fragment) -> b29 {

    override fun invoke(fragment: Fragment): b29 {
        // Call only after the fragment's view is created; requireView throws otherwise.
        return FragmentVideoTrimmerBinding.bind(fragment.requireView())
    }

}
