/*
 * Supplies the fragment's host activity on demand, looking it up each time it is invoked.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private class ActivityProvider(
    private val fragment: Fragment
) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity {
        // Throws when the fragment is not attached to an activity.
        return fragment.requireActivity()
    }
}
