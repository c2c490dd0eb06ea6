/*
 * Returns the fragment's host activity on each call; throws when not attached.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ActivityProvider(private val fragment: Fragment): () -> FragmentActivity {
    override fun invoke() = fragment.requireActivity()
}
