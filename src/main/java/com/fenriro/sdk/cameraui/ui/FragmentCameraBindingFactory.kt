/*
 * Binds FragmentCameraBinding to the fragment's existing root view; requireView throws when the
 * fragment has no view yet.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

class FragmentCameraBindingFactory : (Fragment) -> FragmentCameraBinding {

    override fun invoke(fragment: Fragment): FragmentCameraBinding {
        return FragmentCameraBinding.bind(fragment.requireView())
    }
}
