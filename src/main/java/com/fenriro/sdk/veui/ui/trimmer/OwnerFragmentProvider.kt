/*
 * A function that always returns the fragment it was built with.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment

class OwnerFragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {

    override fun invoke(): Fragment = fragment

}
