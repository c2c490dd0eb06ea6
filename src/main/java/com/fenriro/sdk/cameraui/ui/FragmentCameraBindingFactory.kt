package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import unnamed.ViewBinding

class FragmentCameraBindingFactory : (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        // requireView throws if the fragment has no view yet.
        return FragmentCameraBinding.bind(fragment.requireView())
    }
}
