/*
 * Binds the captions bottom-sheet layout to the fragment's existing root view; requireView throws
 * if that view is not yet created.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.databinding.CaptionsBottomSheetBinding

class CaptionsBindingProvider : Function1<Fragment, CaptionsBottomSheetBinding> {
    override fun invoke(fragment: Fragment): CaptionsBottomSheetBinding =
        CaptionsBottomSheetBinding.bind(fragment.requireView())
}
