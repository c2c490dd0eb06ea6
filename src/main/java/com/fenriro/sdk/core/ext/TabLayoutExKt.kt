/*
 * Reports the position of each newly selected tab. Earlier selection listeners are removed first,
 * and reselecting the current tab reports nothing.
 */
package com.fenriro.sdk.core.ext

import com.google.android.material.tabs.TabLayout

inline fun TabLayout.doOnTabSelected(crossinline listener: (position: Int) -> Unit) {
    clearOnTabSelectedListeners()
    addOnTabSelectedListener(
        object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab) = Unit

            override fun onTabSelected(tab: TabLayout.Tab) {
                listener(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        }
    )
}
